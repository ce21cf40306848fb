#!/usr/bin/env python3
"""Stand-in for the task-wall SDK's servers (com.drabevia.sdk.mduisdk: API, monitor and dot hosts), which can't be
had. Usage: taskwall_server.py PORT. It checks each request's MD5 signature, hands out access tokens through the
challenge/token/refresh handshake, serves the task list from data/taskwall_tasks.json and times each started task:
its status turns done once the task's duration has passed since its start, and finishing it marks it done for
that user. It also serves the RTB ad, the steps and unified tasks, the user's env, config and installed list, the
CPA monitor and crash reports, the task pages (data/pages) and an APK (data/lightread.apk, with ranges, a redirect
at /dl/lightread and a slow mode ?slow=1). Dots, monitor and tracker hits are recorded and listed at
/stub/events?kind=dot|monitor|crash|rtb|log|install|step (for the tests). State lives in memory only."""
import base64
import hashlib
import hmac
import json
import os
import secrets
import struct
import sys
import threading
import time
import urllib.request
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

SECRET = "YOUR_SECRET_KEY"
TOKEN_LIFE = 600
HERE = os.path.dirname(os.path.abspath(__file__))
with open(os.path.join(HERE, "data", "taskwall_tasks.json"), encoding="utf-8") as f:
    TASKS = {t["taskId"]: t for t in json.load(f)}
with open(os.path.join(HERE, "data", "taskwall_rtb.json"), encoding="utf-8") as f:
    RTB_ADS = json.load(f)
TASK_FIELDS = ("taskId", "name", "description", "taskTab", "taskTypeLabel", "priceNumber", "duration", "deeplink")
APK = os.path.join(HERE, "data", "lightread.apk")
PAGES = os.path.join(HERE, "data", "pages")

lock = threading.Lock()
challenges = {}   # challengeId -> (salt, expiry)
tokens = {}       # access token -> expiry
refresh_tokens = set()
orders = {}       # orderNo -> {taskId, cuid, start, session}
done = set()      # (cuid, taskId)
events = {}      # kind -> list of recorded requests
steps = set()     # (cuid, adid, appId)
unified = {}      # taskId -> cuid, started unified tasks


def say(text):
    print(text, flush=True)


# --- the signature of TrackingManager.signParams: MD5 of the sorted "k=v" of param and header, then the secret --
def java_quote(s):
    out = []
    for c in s:
        if c in '"\\/':
            out.append("\\" + c)
        elif c in "\t\b\n\r\f":
            out.append({"\t": "\\t", "\b": "\\b", "\n": "\\n", "\r": "\\r", "\f": "\\f"}[c])
        elif ord(c) < 0x20:
            out.append("\\u%04x" % ord(c))
        else:
            out.append(c)
    return '"' + "".join(out) + '"'


def java_number(v, nested):
    if isinstance(v, float):
        if nested and v == int(v):
            return str(int(v))
        return repr(v) if "e" not in repr(v) else repr(v).replace("e", "E")
    return str(v)


def java_json(v):
    """A value as org.json writes it inside an object or array."""
    if isinstance(v, dict):
        return "{" + ",".join(java_quote(k) + ":" + java_json(x) for k, x in v.items()) + "}"
    if isinstance(v, list):
        return "[" + ",".join(java_json(x) for x in v) + "]"
    if isinstance(v, str):
        return java_quote(v)
    if isinstance(v, bool):
        return "true" if v else "false"
    if v is None:
        return "null"
    return java_number(v, True)


def java_text(v):
    """A value as Java's string concatenation writes it."""
    if isinstance(v, str):
        return v
    if isinstance(v, (dict, list, bool)) or v is None:
        return java_json(v)
    return java_number(v, False)


def signature_ok(body):
    param = body.get("param")
    if not isinstance(param, dict) or "sign" not in body:
        return False
    merged = dict(param)
    for k, v in body.items():
        if k not in ("param", "sign") and k not in merged:
            merged[k] = v
    text = "&".join("%s=%s" % (k, java_text(merged[k])) for k in sorted(merged)) + "&secretKey=" + SECRET
    return hashlib.md5(text.encode("utf-8")).hexdigest() == body["sign"]


def reply(status=200, msg="ok", data=None):
    return {"status": status, "msg": msg, "data": data if data is not None else {}}


# --- handlers: (handler, request) -> (http code, json, extra headers) ------------------------------------------
def app_init(req):
    p = req.param
    if not p.get("cid") or not p.get("cuid"):
        return reply(400, "缺少应用或用户标识")
    say("app init: app %s, user %s, device %s" % (p["cid"], p["cuid"], p.get("deviceid") or p.get("androidId")))
    return reply(data={"cid": p["cid"], "cuid": p["cuid"], "serverTime": int(time.time() * 1000),
                       "pageUrls": page_urls(req.headers.get("Host"))})


def challenge(req):
    cid, salt = secrets.token_hex(8), secrets.token_hex(16)
    with lock:
        challenges[cid] = (salt, time.time() + 120)
    return reply(data={"challengeId": cid, "salt": salt, "nowTime": int(time.time() * 1000)})


def issue_tokens():
    access, refresh = secrets.token_hex(16), secrets.token_hex(16)
    with lock:
        tokens[access] = time.time() + TOKEN_LIFE
        refresh_tokens.add(refresh)
    return reply(data={"accessToken": access, "refreshToken": refresh, "expiresIn": TOKEN_LIFE,
                       "nowTime": int(time.time() * 1000)})


def token(req):
    b = req.body
    with lock:
        salt, expiry = challenges.pop(b.get("challengeId", ""), (None, 0))
    if salt is None or expiry < time.time():
        return reply(401001, "challenge invalid")
    text = ".".join(str(b.get(k, "")) for k in ("challengeId",)) + "." + salt + "." + ".".join(
        str(b.get(k, "")) for k in ("fingerprint", "nonce", "clientRandom", "timestamp"))
    key = base64.b64decode(b.get("key", ""))
    if not key or not hmac.compare_digest(hmac.new(key, text.encode(), hashlib.sha256).hexdigest(), b.get("sign", "")):
        return reply(401002, "token request sign invalid")
    return issue_tokens()


def refresh(req):
    with lock:
        known = req.param.get("refreshToken") in refresh_tokens
        refresh_tokens.discard(req.param.get("refreshToken"))
    return issue_tokens() if known else reply(401002, "refresh token invalid")


def task_view(task, cuid, host):
    view = {k: task[k] for k in TASK_FIELDS}
    view["logo"] = "http://%s/logo/%s.png" % (host, task["taskId"])
    view["ifFinish"] = 1 if (cuid, task["taskId"]) in done else 0
    return view


def task_list(req):
    tasks = [task_view(t, req.param.get("cuid", ""), req.headers.get("Host")) for t in TASKS.values()]
    return reply(data={"list": tasks, "total": len(tasks)})


def task_start(req):
    p = req.param
    task = TASKS.get(str(p.get("taskId")))
    if task is None:
        return reply(404, "任务不存在")
    order_no, session = "TW" + secrets.token_hex(6), secrets.token_hex(12)
    with lock:
        orders[order_no] = {"taskId": task["taskId"], "cuid": p.get("cuid", ""), "start": time.time(), "session": session}
    say("task %s (%s) started by user %s: order %s" % (task["taskId"], task["name"], p.get("cuid"), order_no))
    return reply(data={"orderNo": order_no, "taskId": task["taskId"], "duration": task["duration"]}), \
        {"X-MD-Task-Session": session}


def find_order(p):
    order = orders.get(str(p.get("orderNo", "")))
    if order is None or order["taskId"] != str(p.get("taskId")) or order["cuid"] != p.get("cuid", ""):
        return None, None
    return order, TASKS[order["taskId"]]["duration"] - (time.time() - order["start"])


def task_status(req):
    order, remain = find_order(req.param)
    if order is None:
        return reply(404, "任务未开始")
    if remain > 0:
        return reply(msg="请继续体验，还需 %d 秒" % int(remain + 0.999), data={"status": 0, "remain": int(remain + 0.999)})
    return reply(data={"status": 1})


def task_finish(req):
    order, remain = find_order(req.param)
    if order is None:
        return reply(404, "任务未开始")
    if req.headers.get("X-MD-TASK-SESSION") != order["session"]:
        return reply(400, "任务会话无效")
    if remain > 0:
        return reply(400, "任务未完成，还需 %d 秒" % int(remain + 0.999))
    task = TASKS[order["taskId"]]
    with lock:
        done.add((order["cuid"], task["taskId"]))
        first = not order.get("credited")
        order["credited"] = True
    say("task %s (%s) finished by user %s: +%s" % (task["taskId"], task["name"], order["cuid"], task["priceNumber"]))
    if first:
        credit_user(order["cuid"], task)
    return reply(data={"orderNo": req.param["orderNo"], "reward": task["priceNumber"]})


API_REWARD_URL = "http://127.0.0.1:18080/stub/reward"


def credit_user(cuid, task):
    """A finished task's reward (once per order) goes to the app user, the cuid, on the API stand-in: its
    server-to-server credit, as the mediation stand-in's reward callback does."""
    body = json.dumps({"userId": cuid, "points": task["priceNumber"], "title": "任务墙：" + task["name"]}).encode("utf-8")
    try:
        with urllib.request.urlopen(urllib.request.Request(API_REWARD_URL, data=body, method="POST",
                                                           headers={"Content-Type": "application/json"}), timeout=10):
            say("credited %s points to user %s" % (task["priceNumber"], cuid))
    except OSError as e:
        say("app server did not credit user %s: %s" % (cuid, e))


def device_id(req):
    p = req.param
    return reply(data={"deviceId": "D" + hashlib.md5((p.get("oaid", "") + p.get("imei", "")).encode()).hexdigest()[:15]})


def user_config(req):
    return reply(data={"status": "1"})


def record(kind, items):
    with lock:
        events.setdefault(kind, []).extend(items)
        return len(events[kind])


def dot(req):
    return reply(data={"received": record("dot", req.body if isinstance(req.body, list) else [req.body])})


def recorder(kind):
    return lambda req: reply(data={"received": record(kind, [req.param or dict(req.query)])})


def page_urls(host):
    return ["http://%s/pages/task.html" % host, "http://%s/pages/newsEarn.html" % host]


def task_switch(req):
    return reply(data={"taskWall": 1, "entry": req.param.get("entry")})


def rtb_view(ad, host):
    return json.loads(json.dumps(ad).replace("{host}", host))


def rtb_ad(req):
    for ad in RTB_ADS:
        if ad["taskConfigId"] == req.param.get("taskConfigId"):
            return reply(data=rtb_view(ad, req.headers.get("Host")))
    return reply(404, "没有广告")


def rtb_ad_list(req):
    wanted = req.param.get("taskConfigIds") or []
    ads = [rtb_view(ad, req.headers.get("Host")) for ad in RTB_ADS if not wanted or ad["taskConfigId"] in wanted]
    return reply(data={"list": ads})


def ad_packages(req):
    return reply(data=[t["packageName"] for t in TASKS.values()])


def install_list(req):
    record("install", [{"cuid": req.param.get("cuid"), "installedlist": req.param.get("installedlist", "")}])
    return reply()


def finish_info(req):
    finished = (req.param.get("cuid", ""), str(req.param.get("taskId"))) in done
    return reply(msg="任务完成" if finished else "任务未完成", data={"status": 1 if finished else 0})


def step(kind):
    def handle(req):
        key = (req.param.get("cuid", ""), str(req.param.get("adid")), str(req.param.get("appId")))
        with lock:
            (steps.add if kind == "finish" else steps.discard)(key)
        record("step", [{"step": kind, "adid": key[1], "appId": key[2]}])
        return reply(data={"adid": key[1], "appId": key[2], "done": key in steps})
    return handle


def unified_start(req):
    task = TASKS.get(str(req.param.get("taskId")))
    if task is None:
        return reply(404, "任务不存在")
    with lock:
        unified[task["taskId"]] = req.param.get("cuid", "")
    return reply(data={"taskId": task["taskId"], "type": req.param.get("type")})


def unified_finish(req):
    task_id = str(req.param.get("taskId"))
    with lock:
        cuid = unified.pop(task_id, None)
        if cuid is not None:
            done.add((cuid, task_id))
    return reply(data={"taskId": task_id}) if cuid is not None else reply(400, "任务未开始")


# path -> (handler, signed, token needed)
ROUTES = {
    "/api/sdk/doAppInit/": (app_init, True, False),
    "/api/auth/challenge": (challenge, False, False),
    "/api/auth/token": (token, False, False),
    "/api/auth/refresh": (refresh, True, False),
    "/api/v2/task/list": (task_list, True, True),
    "/api/v2/task/listByType": (task_list, True, True),
    "/api/v2/task/start": (task_start, True, True),
    "/api/v2/task/getStatus": (task_status, True, True),
    "/api/v2/task/finish": (task_finish, True, True),
    "/api/tracking/getDeviceId": (device_id, True, False),
    "/api/user/getUserConfig": (user_config, True, False),
    "/api/dot/bisv3": (dot, False, False),
    "/api/v2/task/getSwitch": (task_switch, True, False),
    "/api/v2/task/getRtbAd": (rtb_ad, True, False),
    "/api/v2/task/getRtbAdList": (rtb_ad_list, True, False),
    "/api/sdk/doUserEnv": (recorder("env"), False, False),
    "/api/sdk/getAdPackages/": (ad_packages, True, False),
    "/api/dot/sdk/doAppInstallList": (install_list, True, False),
    "/api/h5/getTaskFinishInfo/": (finish_info, True, False),
    "/api/h5/doAlipayAccess/": (recorder("alipay"), True, False),
    "/api/task/clearStep": (step("clear"), True, False),
    "/api/task/finishStep": (step("finish"), True, False),
    "/api/unifiedtask/start": (unified_start, True, False),
    "/api/unifiedtask/finish": (unified_finish, True, False),
    "/api/cpa/monitor/": (recorder("monitor"), False, False),
    "/api/dd/crash/": (recorder("crash"), False, False),
    "/rtb/track": (recorder("rtb"), False, False),
    "/log": (recorder("log"), False, False),
}


def png(color):
    """A 48x48 PNG of one colour."""
    rgb = bytes.fromhex(color.lstrip("#"))
    raw = b"".join(b"\x00" + rgb * 48 for _ in range(48))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 48, 48, 8, 2, 0, 0, 0)) + \
        chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b"")


class Request:
    def __init__(self, handler, body, query):
        self.headers, self.body, self.query = handler.headers, body, query
        self.param = body.get("param", body) if isinstance(body, dict) else {}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, code, payload, content_type="application/json; charset=utf-8", headers=None):
        data = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(data)

    def send_apk(self, query):
        with open(APK, "rb") as f:
            data = f.read()
        start, end, code = 0, len(data) - 1, 200
        rng = self.headers.get("Range", "")
        if rng.startswith("bytes="):
            first, _, last = rng[len("bytes="):].partition("-")
            start, end, code = int(first or 0), min(int(last or end), end), 206
        self.send_response(code)
        self.send_header("Content-Type", "application/vnd.android.package-archive")
        self.send_header("Content-Length", str(end - start + 1))
        if code == 206:
            self.send_header("Content-Range", "bytes %d-%d/%d" % (start, end, len(data)))
        self.end_headers()
        piece = 32 if "slow" in query else len(data)
        try:
            for at in range(start, end + 1, piece):
                self.wfile.write(data[at:min(at + piece, end + 1)])
                self.wfile.flush()
                if "slow" in query:
                    time.sleep(0.1)
        except OSError:
            pass  # the download was cancelled

    def send_page(self, name):
        path = os.path.join(PAGES, os.path.basename(name))
        if not os.path.isfile(path):
            return self.send(404, reply(404, "no page " + name))
        with open(path, "rb") as f:
            self.send(200, f.read(), "text/html; charset=utf-8")

    def handle_any(self, body):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        if url.path == "/stub/events":
            with lock:
                found = [e for e in events.get(query.get("kind", ["dot"])[0], [])
                         if "action" not in query or e.get("base", {}).get("action") == query["action"][0]]
            return self.send(200, reply(data={"list": found}))
        if url.path.startswith("/dl/"):
            target = "http://%s/apk/%s.apk%s" % (self.headers.get("Host"), url.path[len("/dl/"):],
                                                  "?" + url.query if url.query else "")
            return self.send(302, reply(302, "moved"), headers={"Location": target})
        if url.path.startswith("/apk/"):
            return self.send_apk(query)
        if url.path in ("/", "/sdkProtocolCheck.html", "/h5/newsEarn.html", "/newsJsAdF.html", "/k/newsJsAdF.html") \
                or url.path.startswith("/pages/"):
            return self.send_page({"/": "applist.html"}.get(url.path, url.path))
        if url.path.startswith("/logo/"):
            task = TASKS.get(url.path[len("/logo/"):].split(".")[0])
            return self.send(200, png(task["color"]), "image/png") if task else self.send(404, reply(404, "no logo"))
        route = ROUTES.get(url.path)
        if route is None:
            return self.send(404, reply(404, "no such endpoint: " + url.path))
        handler, signed, needs_token = route
        if signed and not signature_ok(body):
            return self.send(200, reply(400, "签名错误"))
        if needs_token:
            auth = self.headers.get("Authorization", "")
            if tokens.get(auth[len("Bearer "):], 0) < time.time():
                return self.send(401, reply(401, "token invalid or expired"))
        result = handler(Request(self, body, query))
        payload, headers = result if isinstance(result, tuple) else (result, None)
        self.send(200, payload, headers=headers)

    def do_GET(self):
        self.handle_any({})

    def do_POST(self):
        raw = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8")
        try:
            body = json.loads(raw) if raw else {}
        except ValueError:
            body = {k: v[0] for k, v in parse_qs(raw).items()}
        self.handle_any(body)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))


if __name__ == "__main__":
    port = int(sys.argv[1])
    say("task-wall stand-in on http://127.0.0.1:%d, %d tasks" % (port, len(TASKS)))
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
