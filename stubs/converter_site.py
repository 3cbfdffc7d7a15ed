#!/usr/bin/env python3
# Stand-in for the video-to-mp3 converter site that service/Server.java calls, which can't be had
# here. It answers the two requests of GetMP3's shortest path from a folder of mp3 files named
# after video IDs:
#   POST /getinfo.php (youtubeURL=...?v=ID)  ->  "ID.mp3" when the folder holds that file
#   GET  /index.php?mp3=NAME                 ->  that file's bytes
# Anything else gets 404. Usage: python3 stubs/converter_site.py [port, 80] [folder, .]
# Server's addresses name the site's host and no port: map that host to 127.0.0.1 (the tests
# do so with the JVM's -Djdk.net.hosts.file=src/test/hosts).
import os
import sys
import urllib.parse
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 80
FOLDER = sys.argv[2] if len(sys.argv) > 2 else "."


def mp3(name):
    name = os.path.basename(name)
    path = os.path.join(FOLDER, name)
    return path if name.endswith(".mp3") and os.path.isfile(path) else None


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()
        video_url = urllib.parse.parse_qs(body).get("youtubeURL", [""])[0]
        video_id = urllib.parse.parse_qs(urllib.parse.urlparse(video_url).query).get("v", [""])[0]
        if self.path == "/getinfo.php" and mp3(video_id + ".mp3"):
            self.reply(200, (video_id + ".mp3").encode())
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
