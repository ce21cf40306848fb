#!/usr/bin/env python3
"""Stand-in for the mediation SDK's (xyz.calretra.amps) servers: the config server that AMPSSDK.init
asks, the estimate-peak server, the ad creatives' images, the complaint desk, the analytics upload, the server-side bidder of Kuaishou ad sources (bid, win notice), and the reward callback that verifies a watched reward video and credits the user on the app's
API stand-in (POST http://127.0.0.1:18080/stub/reward).

Usage: python3 mediation_server.py PORT   (listens on 127.0.0.1)
Data: data/mediation_config.json (the config: spaces, their ad sources, the reward callback URL, the log strategy).
GET /stub/analyse: the analytics batches received so far, decoded (the SDK's init content, events, crashes).
"""
import base64
import gzip
import hashlib
import json
import os
import struct
import sys
import threading
import urllib.request
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))
API_REWARD_URL = "http://127.0.0.1:18080/stub/reward"

with open(os.path.join(HERE, "data", "mediation_config.json"), encoding="utf-8") as f:
    CONFIG = json.load(f)

used_request_ids = set()
bids = {}  # open server-side bids by their token
complaints = []
analysed = []  # decoded analytics batches, oldest first
PEAK_CACHE_COUNT = 2  # ads of each seat the peak server asks the SDK to keep ready
BID_STEP = 50  # a server-side bid is this much above the floor
lock = threading.Lock()


def sealed(obj):
    """The reply's data: JSON, gzip, then Base64, as the SDK's AMPSSecurityUtil opens it."""
    return base64.b64encode(gzip.compress(json.dumps(obj).encode("utf-8"))).decode("ascii")


def _sbox():
    """AES S-box and its inverse, computed from GF(2^8) inverses."""
    sbox = [0] * 256
    p = q = 1
    while True:
        p = p ^ ((p << 1) & 0xFF) ^ (0x1B if p & 0x80 else 0)
        q ^= q << 1
        q ^= q << 2
        q ^= q << 4
        q &= 0xFF
        if q & 0x80:
            q ^= 0x09
        x = q ^ ((q << 1) | (q >> 7)) & 0xFF ^ ((q << 2) | (q >> 6)) & 0xFF ^ ((q << 3) | (q >> 5)) & 0xFF ^ ((q << 4) | (q >> 4)) & 0xFF
        sbox[p] = x ^ 0x63
        if p == 1:
            break
    sbox[0] = 0x63
    inv = [0] * 256
    for i, v in enumerate(sbox):
        inv[v] = i
    return sbox, inv


SBOX, INV_SBOX = _sbox()


def _mul(a, b):
    r = 0
    while b:
        if b & 1:
            r ^= a
        a = ((a << 1) ^ 0x1B) & 0xFF if a & 0x80 else a << 1
        b >>= 1
    return r


def aes128_cbc_decrypt(data, key, iv):
    """AES-128/CBC/PKCS5 decryption, as the SDK's shuffle encryptor (code 1002) encrypts."""
    w = [list(key[i:i + 4]) for i in range(0, 16, 4)]
    rcon = 1
    for i in range(4, 44):
        t = list(w[i - 1])
        if i % 4 == 0:
            t = [SBOX[b] for b in t[1:] + t[:1]]
            t[0] ^= rcon
            rcon = _mul(rcon, 2)
        w.append([a ^ b for a, b in zip(w[i - 4], t)])
    keys = [sum(w[4 * r:4 * r + 4], []) for r in range(11)]
    out, prev = b"", iv
    for off in range(0, len(data), 16):
        block = data[off:off + 16]
        s = [b ^ k for b, k in zip(block, keys[10])]
        for r in range(9, -1, -1):
            s = [s[(i - 4 * (i % 4)) % 16] for i in range(16)]  # inverse shift rows
            s = [INV_SBOX[b] ^ k for b, k in zip(s, keys[r])]
            if r:
                s = sum(([_mul(c[0], 14) ^ _mul(c[1], 11) ^ _mul(c[2], 13) ^ _mul(c[3], 9),
                          _mul(c[0], 9) ^ _mul(c[1], 14) ^ _mul(c[2], 11) ^ _mul(c[3], 13),
                          _mul(c[0], 13) ^ _mul(c[1], 9) ^ _mul(c[2], 14) ^ _mul(c[3], 11),
                          _mul(c[0], 11) ^ _mul(c[1], 13) ^ _mul(c[2], 9) ^ _mul(c[3], 14)]
                         for c in (s[j:j + 4] for j in range(0, 16, 4))), [])
        out += bytes(a ^ b for a, b in zip(s, prev))
        prev = block
    if not out or not 1 <= out[-1] <= 16:
        raise ValueError("bad padding")
    return out[:-out[-1]]


def unshuffle(data):
    """Code 1002: a random key and IV spliced into the AES ciphertext; the IV's place is in a 4-byte footer,
    the key's place comes from the IV's last two bytes."""
    pos = struct.unpack(">I", data[-4:])[0]
    body = data[:-4]
    iv, body = body[pos:pos + 16], body[:pos] + body[pos + 16:]
    kpos = ((iv[14] << 8) | iv[15]) % (len(body) - 16 + 1)
    key, body = body[kpos:kpos + 16], body[:kpos] + body[kpos + 16:]
    return aes128_cbc_decrypt(body, key, iv)


def undo_chain(data, pattern):
    """Undoes the encryption chain named by the Encrypt-Pattern header, last code first."""
    steps = {"-999": base64.b64decode, "101": gzip.decompress, "1002": unshuffle}
    for code in reversed([c.strip() for c in pattern.split(",") if c.strip()]):
        if code not in steps:
            raise ValueError("unknown code " + code)
        data = steps[code](data)
    return data


def b64_json(text):
    """Base64 JSON decoded; text that is not stays as it is."""
    try:
        return json.loads(base64.b64decode(text or "", validate=True))
    except ValueError:
        return text


def png(width, height, rgb):
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = b"".join(b"\x00" + rgb * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


def space(space_id):
    for s in CONFIG["mediation"]["spaceList"]:
        if s["spaceId"] == space_id:
            return s
    return None


def verify(req):
    """Checks a reward request; gives (isVerify, reason), crediting the user when it holds."""
    try:
        ilrd = json.loads(req.get("ilrd") or "{}")
    except ValueError:
        return False, "ilrd is not JSON"
    for key in ("userId", "mediaSpaceId", "requestId", "sessionId", "sign"):
        if not req.get(key):
            return False, "missing " + key
    s = space(req["mediaSpaceId"])
    if s is None or not s.get("isRewardCallback"):
        return False, "space does not verify rewards"
    signed = "%s%s%s%s" % (ilrd.get("ecpm"), req.get("timestamp"), req["sessionId"], req["requestId"])
    if hashlib.md5(signed.encode("utf-8")).hexdigest() != req["sign"]:
        return False, "bad sign"
    with lock:
        if req["requestId"] in used_request_ids:
            return False, "request already credited"
        used_request_ids.add(req["requestId"])
    body = json.dumps({"userId": req["userId"], "extra": req.get("extraData") or ""}).encode("utf-8")
    try:
        credit = urllib.request.Request(API_REWARD_URL, data=body, method="POST",
                                        headers={"Content-Type": "application/json"})
        with urllib.request.urlopen(credit, timeout=10) as reply:
            if reply.status != 200:
                raise OSError("status %d" % reply.status)
    except OSError as e:
        with lock:
            used_request_ids.discard(req["requestId"])
        return False, "app server did not credit: %s" % e
    return True, "ok"


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, obj):
        data = json.dumps(obj).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/stub/analyse":
            with lock:
                return self.reply(200, list(analysed))
        # /v1/img/<rrggbb>.png: a 32 x 32 image of one colour, standing in for ad creatives
        name = self.path.split("?")[0].rsplit("/", 1)[-1]
        if not (self.path.startswith("/v1/img/") and name.endswith(".png") and len(name) == 10):
            return self.reply(404, {"code": 404, "msg": "no such image"})
        try:
            rgb = bytes.fromhex(name[:6])
        except ValueError:
            return self.reply(404, {"code": 404, "msg": "no such image"})
        data = png(32, 32, rgb)
        self.send_response(200)
        self.send_header("Content-Type", "image/png")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length)
        if self.path == "/v1/analyse":
            return self.analyse(raw)
        try:
            req = json.loads(raw or b"{}")
        except ValueError:
            return self.reply(400, {"code": 400, "msg": "body is not JSON"})
        if self.path == "/v1/config":
            if req.get("appId") != CONFIG["mediation"]["appId"]:
                return self.reply(200, {"code": 404, "msg": "unknown app " + str(req.get("appId"))})
            return self.reply(200, {"code": 200, "data": CONFIG})
        if self.path == "/v1/reward/callback":
            ok, reason = verify(req)
            print("reward callback: user %s extra %r -> %s (%s)" % (req.get("userId"), req.get("extraData"), ok, reason), flush=True)
            return self.reply(200, {"code": 200, "data": sealed({"isVerify": ok, "reason": reason})})
        if self.path == "/v1/peak/log":
            print("peak ad %s: space %s session %s" % (req.get("event"), req.get("spaceId"), req.get("sessionId")), flush=True)
            return self.reply(200, {"code": 200})
        if self.path == "/v1/peak":
            wanted = [x for x in (req.get("spaceIds") or "").split(",") if x]
            answer = [{"platformSpaceId": sp["spaceId"], "adType": sp["adType"],
                       "peakAdsources": [{"seatId": src["seatId"], "cacheCount": PEAK_CACHE_COUNT} for src in sp["adSources"]]}
                      for sp in CONFIG["mediation"]["spaceList"] if sp["spaceId"] in wanted]
            return self.reply(200, {"code": 200, "data": answer})
        if self.path == "/v1/complaint":
            if space(req.get("spaceId") or "") is None:
                return self.reply(200, {"code": 404, "msg": "unknown space"})
            with lock:
                complaints.append(req)
                number = len(complaints)
            print("complaint %d about space %s (%s): %s" % (number, req["spaceId"], req.get("seatId"), req.get("reason")), flush=True)
            return self.reply(200, {"code": 200, "data": {"complaintId": number}})
        if self.path == "/v1/s2s/ks/bid":
            token = hashlib.md5(("%s|%s|%s" % (req.get("posId"), req.get("floorEcpm"), len(bids))).encode()).hexdigest()
            bid = {"bidResponse": token, "ecpm": int(req.get("floorEcpm") or 0) + BID_STEP,
                   "winNoticeUrl": "https://amps.calretra.xyz/v1/s2s/ks/win"}
            with lock:
                bids[token] = bid
            return self.reply(200, {"code": 200, "data": bid})
        if self.path == "/v1/s2s/ks/win":
            with lock:
                known = bids.pop(req.get("bidResponse"), None)
            print("server-side bid %s won at %s" % (req.get("bidResponse"), known and known["ecpm"]), flush=True)
            return self.reply(200 if known else 404, {"code": 200 if known else 404})
        self.reply(404, {"code": 404, "msg": "no such endpoint"})

    def analyse(self, raw):
        """An analytics batch: a byte stream encrypted by the chain in Encrypt-Pattern, signed by headers."""
        for header in ("App-Id", "SAID", "SDK-Sign-Flag"):
            if not self.headers.get(header):
                return self.reply(400, {"code": 400, "msg": "missing header " + header})
        try:
            batch = json.loads(undo_chain(raw, self.headers.get("Encrypt-Pattern") or ""))
        except (ValueError, OSError, IndexError, struct.error) as e:
            return self.reply(400, {"code": 400, "msg": "cannot decode batch: %s" % e})
        # the SDK's init content (sdkSign) and each event's content are Base64 JSON
        batch["sdkSign"] = b64_json(batch.get("sdkSign"))
        for log in batch.get("simple") or []:
            log["content"] = b64_json(log.get("content"))
        with lock:
            analysed.append(batch)
        codes = [log["content"].get("event_code") for log in batch.get("simple") or [] if isinstance(log["content"], dict)]
        print("analytics batch from app %s: events %s, %d crash(es)" % (self.headers["App-Id"], codes, len(batch.get("crash") or [])), flush=True)
        self.reply(200, {"code": 200, "data": {"isUpdate": 0}})

    def log_message(self, fmt, *args):
        sys.stderr.write("mediation stand-in: " + (fmt % args) + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1])
    print("mediation stand-in on 127.0.0.1:%d" % port, flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
