#!/usr/bin/env python3
"""Stand-in for the biz.dalrilor.adn ad SDK's servers (SDK config, ad bids, event reports,
statistics, feedback, tracking pixels and creative images), listening on 127.0.0.1 at the port
given as its only argument (18083 for the SDK under the stub.host setting).

POST /v1/config          the SDK config (data/adn_config.json); an app named in its appInstall.byApp
                         gets that app's own install settings
POST /v1/ad              bids for the request's spaceId from data/adn_bids.json, each with a new
                         reqId and bidId; a placement's delayMs holds the answer back
POST /v1/report, /v1/stats/..., /v1/feedback   recorded
GET  /v1/track?e=...     recorded tracking hit
GET  /img/<name>.png     a plain placeholder image
GET  /video/<name>.mp4   a one-second placeholder video (data/adn_video.mp4)
GET  /stub/received      everything recorded so far, for a person or a test to look at
"""
import json
import os
import struct
import sys
import threading
import time
import uuid
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
received = []
lock = threading.Lock()


def load(name):
    with open(os.path.join(DATA, name), encoding="utf-8") as f:
        return json.load(f)


def png(rgb):
    w = h = 32
    rows = b"".join(b"\x00" + bytes(rgb) * w for _ in range(h))
    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def record(kind, body):
    with lock:
        received.append({"kind": kind, "time": int(time.time() * 1000), "body": body})
    print(kind, json.dumps(body, ensure_ascii=False)[:300], flush=True)


class Handler(BaseHTTPRequestHandler):
    def send_json(self, obj, status=200):
        self.send_bytes(json.dumps(obj, ensure_ascii=False).encode("utf-8"), "application/json; charset=utf-8", status)

    def send_bytes(self, data, content_type, status=200):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def body(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        try:
            return json.loads(raw.decode("utf-8")) if raw else {}
        except ValueError:
            return {"raw": raw.decode("utf-8", "replace")}

    def do_POST(self):
        path = urlparse(self.path).path
        body = self.body()
        if path == "/v1/config":
            record("config", body)
            config = load("adn_config.json")
            install = config["statistics"]["appInstall"]
            install.update(install.pop("byApp").get(body.get("appId"), {}))
            self.send_json(config)
        elif path == "/v1/ad":
            self.send_json(self.bids(body))
        elif path == "/v1/report" or path.startswith("/v1/stats/") or path == "/v1/feedback":
            record(path, body)
            self.send_json({"code": 0})
        else:
            self.send_json({"error": "not found"}, 404)

    def bids(self, request):
        space_id = request.get("spaceId", "")
        record("ad", {"spaceId": space_id, "adCodeId": request.get("adCodeId"), "testFlag": request.get("testFlag"),
                      "body": request.get("body", {})})
        placement = load("adn_bids.json").get(space_id)
        if placement is None:
            return {"meta": {"version": 1}, "adType": {"name": ""}, "bids": []}
        time.sleep(placement.get("delayMs", 0) / 1000.0)
        req_id = uuid.uuid4().hex
        bids = []
        for bid in placement["bids"]:
            bid = dict(bid, reqId=req_id, bidId=uuid.uuid4().hex)
            bids.append(bid)
        return {"meta": {"version": 1, "updateRequired": False, "trackingId": "trk-" + req_id[:8],
                         "reportConfig": {"sample": 1}},
                "adType": {"name": placement["type"]}, "bids": bids}

    def do_GET(self):
        url = urlparse(self.path)
        if url.path == "/v1/track":
            record("track", parse_qs(url.query))
            self.send_response(200)
            self.send_header("Content-Length", "0")
            self.end_headers()
        elif url.path.startswith("/img/"):
            colours = {"icon": (0x42, 0x85, 0xF4), "main": (0xFB, 0xBC, 0x05), "logo": (0x9E, 0x9E, 0x9E)}
            self.send_bytes(png(colours.get(os.path.splitext(os.path.basename(url.path))[0], (0x34, 0xA8, 0x53))), "image/png")
        elif url.path.startswith("/video/"):
            with open(os.path.join(DATA, "adn_video.mp4"), "rb") as f:
                self.send_bytes(f.read(), "video/mp4")
        elif url.path == "/stub/received":
            with lock:
                self.send_json(list(received))
        else:
            self.send_json({"error": "not found"}, 404)

    def log_message(self, fmt, *args):
        pass


if __name__ == "__main__":
    port = int(sys.argv[1])
    print("ad SDK stand-in on http://127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
