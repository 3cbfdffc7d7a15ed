#!/usr/bin/env python3
# Stand-in for the video-to-mp3 converter site that service/Server.java calls, which can't be had
# here. It works from a folder of mp3 files named after video IDs, and of sources "ID.src" that
# are yet to be converted:
#   POST /getinfo.php (youtubeURL=...?v=ID)  ->  "ID.mp3" when the folder holds that file, else a
#                                                job id when it holds ID.src
#   POST /index.php (uniqueID=job)           ->  starts the job, which writes ID.mp3 from ID.src a
#                                                quarter at a time, and names both in its page
#   POST /ffmpeg_progress.php (uniqueId=job) ->  "percent|log length|finished|failed"
#   GET  /index.php?mp3=NAME                 ->  that file's bytes
# Anything else gets 404. Usage: python3 stubs/converter_site.py [port, 80] [folder, .]
# Server's addresses name the site's host and no port: map that host to 127.0.0.1 (the tests
# do so with the JVM's -Djdk.net.hosts.file=src/test/hosts).
import os
import sys
import threading
import time
import urllib.parse
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 80
FOLDER = sys.argv[2] if len(sys.argv) > 2 else "."
JOBS = {}


def mp3(name):
    name = os.path.basename(name)
    path = os.path.join(FOLDER, name)
    return path if name.endswith(".mp3") and os.path.isfile(path) else None


def convert(job):
    with open(job["source"], "rb") as f:
        data = f.read()
    part = os.path.join(FOLDER, job["name"] + ".part")
    with open(part, "wb") as out:
        for quarter in range(1, 5):
            time.sleep(0.6)
            out.write(data[len(data) * (quarter - 1) // 4:len(data) * quarter // 4])
            job["log"] += "size=%8d bytes of %d read from %s, quarter %d of 4 written to %s\n" % (
                out.tell(), len(data), job["source"], quarter, job["name"])
            job["percent"] = min(25 * quarter, 99)
    os.replace(part, os.path.join(FOLDER, job["name"]))
    job["percent"] = 100


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = urllib.parse.parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        video_url = form.get("youtubeURL", [""])[0]
        video_id = os.path.basename(urllib.parse.parse_qs(urllib.parse.urlparse(video_url).query).get("v", [""])[0])
        job_id = form.get("uniqueID", form.get("uniqueId", [""]))[0]
        job = JOBS.get(job_id)
        source = os.path.join(FOLDER, video_id + ".src")
        if self.path == "/getinfo.php" and mp3(video_id + ".mp3"):
            self.reply(200, (video_id + ".mp3").encode())
        elif self.path == "/getinfo.php" and os.path.isfile(source):
            job_id = uuid.uuid4().hex
            JOBS[job_id] = {"source": source, "name": video_id + ".mp3", "percent": 0, "log": ""}
            self.reply(200, job_id.encode())
        elif self.path == "/index.php" and job:
            threading.Thread(target=convert, args=(job,), daemon=True).start()
            page = '<body>uniqueId=%s&<script>updateConversionProgress("%s")</script></body>'
            self.reply(200, (page % (job_id, job["name"])).encode())
        elif self.path == "/ffmpeg_progress.php" and job:
            done = job["percent"] == 100
            self.reply(200, ("%d|%d|%d|0" % (job["percent"], len(job["log"]), done)).encode())
        else:
            self.reply(404, b"")

    def do_GET(self):
        url = urllib.parse.urlparse(self.path)
        path = mp3(urllib.parse.parse_qs(url.query).get("mp3", [""])[0])
        if url.path == "/index.php" and path:
            with open(path, "rb") as f:
                self.reply(200, f.read(), "audio/mpeg")
        else:
            self.reply(404, b"")

    def reply(self, code, body, kind="text/plain"):
        self.send_response(code)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
