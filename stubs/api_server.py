#!/usr/bin/env python3
"""Stand-in for the app's API server (https://api.service.example, images from https://api.example).

A small working replacement on loopback: accounts with hashed passwords and session tokens, captcha images,
SMS codes (printed here, on stdout, for a person trying the app), points and ledger, daily tasks and check-in,
redeem from stubs/data/catalog.json, invites, and the rebate (CPS) endpoints answered from stubs/data/cps.json.
POST /stub/reward is the server-to-server reward call of the ad mediation stand-in and, with {"points", "title"},
the task-wall stand-in's credit of a finished task; POST /stub/video {"userId", "enabled"} sets whether the ad
network offers that user reward videos; POST /stub/price {"id", "price"} is a shop changing a product's price (in
cents).
Usage: api_server.py PORT   (state is kept in memory only)
"""
import base64, hashlib, json, math, os, random, secrets, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, urlparse

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")
CATALOG = json.load(open(os.path.join(DATA, "catalog.json"), encoding="utf-8"))
CPS = json.load(open(os.path.join(DATA, "cps.json"), encoding="utf-8"))
PRODUCTS = {p["id"]: p for p in CPS["products"]}
CHECKIN_REWARDS = [10, 10, 20, 20, 30, 30, 50]
NEWBIE = [("bind_phone", "绑定手机号", 100), ("first_redeem", "首次兑换", 200), ("first_rebate", "首次领券下单", 300)]
VIDEO_LIMIT, VIDEO_REWARD, INVITE_REG_POINTS, SHARE_BPS, PAGE = 5, 20, 500, 1000, 30
SETTLE_AFTER = 120  # seconds until a rebate order is settled and its points become available
LOCK = threading.RLock()
users, by_phone, by_code, tokens, captchas, sms = {}, {}, {}, {}, {}, {}
counter = [1000]


class ApiError(Exception):
    def __init__(self, status, code, message, retryable=False):
        super().__init__(message)
        self.status, self.code, self.message, self.retryable = status, code, message, retryable


def next_id():
    counter[0] += 1
    return counter[0]


def now_text(t=None):
    return time.strftime("%Y-%m-%d %H:%M", time.localtime(t or time.time()))


def today(offset=0):
    return time.strftime("%Y-%m-%d", time.localtime(time.time() + offset * 86400))


def mask(phone):
    return phone[:3] + "****" + phone[-4:] if len(phone) == 11 else phone


def normalize(phone):
    digits = "".join(c for c in str(phone) if c.isdigit())
    return digits[2:] if len(digits) == 13 and digits.startswith("86") else digits


def valid_phone(phone):
    return len(phone) == 11 and phone[0] == "1" and phone[1] in "3456789"


def hash_password(password, salt):
    return hashlib.pbkdf2_hmac("sha256", password.encode(), salt, 100_000).hex()


def check_password_rule(password):
    ok = 8 <= len(password) <= 20 and any(c.isalpha() for c in password) and any(c.isdigit() for c in password)
    if not ok:
        raise ApiError(400, "weak_password", "密码需 8–20 位，包含字母和数字")


# ---- images: a PNG writer for captchas and plain placeholder art ----

def png(width, height, pixel):
    rows = b"".join(b"\x00" + b"".join(bytes(pixel(x, y)) for x in range(width)) for y in range(height))
    chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


DIGITS = ["111101101101111", "010110010010111", "111001111100111", "111001111001111", "101101111001001",
          "111100111001111", "111100111101111", "111001010010010", "111101111101111", "111101111001111"]


def captcha_png(answer):
    rng = random.Random(answer)
    offsets = [(8 + i * 26 + rng.randint(0, 4), 5 + rng.randint(0, 6)) for i in range(len(answer))]
    noise = {(rng.randrange(112), rng.randrange(40)) for _ in range(160)}

    def pixel(x, y):
        for (ox, oy), ch in zip(offsets, answer):
            gx, gy = (x - ox) // 5, (y - oy) // 5
            if 0 <= gx < 3 and 0 <= gy < 5 and DIGITS[int(ch)][gy * 3 + gx] == "1":
                return (30, 60, 160)
        return (120, 120, 120) if (x, y) in noise else (235, 238, 245)
    return png(112, 40, pixel)


def placeholder_png(name):
    color = hashlib.md5(name.encode()).digest()[:3]
    return png(48, 48, lambda x, y: color)


# ---- accounts ----

def new_user(phone, password, inviter=None):
    uid = next_id()
    salt = os.urandom(16)
    code = None
    while code is None or code in by_code:
        code = "".join(random.choice("ABCDEFGHJKLMNPQRSTUVWXYZ23456789") for _ in range(7))
    user = {"id": uid, "uid": "u%d" % uid, "phone": phone, "salt": salt, "hash": hash_password(password, salt),
            "bound": "", "code": code, "inviter": inviter, "created": time.time(), "ledger": [],
            "redemptions": [], "orders": [], "checkins": [], "video": {}, "done": set(), "friends": {}}
    users[uid], by_phone[phone], by_code[code] = user, user, user
    return user


def session(user):
    token = secrets.token_hex(24)
    tokens[token] = user["id"]
    return {"token": token}


def credit(user, amount, title, state="settled", share=True):
    entry = {"id": next_id(), "title": title, "amount": amount, "state": state, "time": now_text(), "at": time.time()}
    user["ledger"].append(entry)
    inviter = users.get(user["inviter"])
    if share and inviter and amount > 0 and state == "settled":
        cut = amount * SHARE_BPS // 10000
        if cut > 0:
            credit(inviter, cut, "好友分成", share=False)
            user_friend(inviter, user)["share"] += cut
    return entry


def user_friend(inviter, user):
    return inviter["friends"].setdefault(user["id"], {"reg": 0, "share": 0, "date": today()})


def complete_task(user, key):
    if key not in user["done"]:
        user["done"].add(key)
        title, points = next((t, p) for k, t, p in NEWBIE if k == key)
        credit(user, points, "新手任务：" + title)


def bind_inviter(user, code):
    inviter = by_code.get(code.strip().upper())
    if inviter is None:
        raise ApiError(404, "invalid_invite_code", "邀请码不存在")
    if inviter is user:
        raise ApiError(400, "self_invite", "不能填写自己的邀请码")
    if user["inviter"] is not None:
        raise ApiError(409, "already_bound", "已经填写过邀请码")
    user["inviter"] = inviter["id"]
    credit(inviter, INVITE_REG_POINTS, "邀请好友注册", share=False)
    user_friend(inviter, user)["reg"] += INVITE_REG_POINTS


def take_code(purpose, phone, code):
    entry = sms.get((purpose, phone))
    if not entry or entry[0] != str(code).strip() or entry[1] < time.time():
        raise ApiError(400, "invalid_code", "验证码错误或已过期")
    del sms[(purpose, phone)]


def points_of(user):
    settled = [e for e in user["ledger"] if e["state"] == "settled"]
    year = 365 * 86400
    expiring = sum(e["amount"] for e in settled if e["amount"] > 0 and time.time() - year < e["at"] <= time.time() - year + 30 * 86400)
    return {"available": sum(e["amount"] for e in settled),
            "pending": sum(e["amount"] for e in user["ledger"] if e["state"] == "pending"), "expiring": expiring}


def checkin_state(user):
    days, streak = set(user["checkins"]), 0
    done = today() in days
    while today(-streak - (0 if done else 1)) in days:
        streak += 1
    slot = (streak - 1) % 7 if done else streak % 7
    return {"done": done, "streak": streak, "slot": slot, "rewards": CHECKIN_REWARDS}


def do_checkin(user):
    state = checkin_state(user)
    if state["done"]:
        raise ApiError(409, "already_checked_in", "今天已经签到过了")
    user["checkins"].append(today())
    points = CHECKIN_REWARDS[state["slot"]]
    credit(user, points, "每日签到")
    return points


# ---- rebate (CPS) ----

def product_page(items, query):
    page = int(query.get("page", "1") or 1)
    start = int(query.get("cursor") or 0) if query.get("platform") == "meituan" else (page - 1) * 20
    chunk = items[start:start + 20]
    more = start + 20 < len(items)
    return {"items": chunk, "hasMore": more, "nextCursor": str(start + 20) if more else ""}


def search_products(q):
    items = [p for p in CPS["products"]
             if all(not q.get(k) or q[k] == p.get(f, "") for k, f in
                    (("platform", "platform"), ("category", "category"), ("cityId", "cityId"), ("pool", "pool")))
             and q.get("q", "").lower() in (p["title"] + p.get("shop", "")).lower()]
    key = {"price": lambda p: p["price"], "sales": lambda p: -int(p.get("sales") or 0),
           "points": lambda p: -p["points"]}.get(q.get("sort", ""))
    return sorted(items, key=key) if key else items


def distance_m(lat1, lng1, lat2, lng2):
    p = math.pi / 180
    a = math.sin((lat2 - lat1) * p / 2) ** 2 + math.cos(lat1 * p) * math.cos(lat2 * p) * math.sin((lng2 - lng1) * p / 2) ** 2
    return int(12742000 * math.asin(math.sqrt(a)))


def flash_stores(q):
    lat, lng = float(q.get("latitude") or 0), float(q.get("longitude") or 0)
    stores = []
    for s in CPS["flashStores"]:
        if q.get("q", "") in s["title"] + " ".join(p["title"] for p in s.get("products", [])):
            stores.append(dict(s, distance=str(distance_m(lat, lng, s["latitude"], s["longitude"]))))
    key = {"distance": lambda s: int(s["distance"]), "monthlySale": lambda s: -int(s.get("sales") or 0),
           "couponAmount": lambda s: -s.get("points", 0)}.get(q.get("sort", ""))
    stores = sorted(stores, key=key) if key else stores
    start = int(q.get("cursor") or 0)
    return {"items": stores[start:start + 10], "cursor": str(start + 10) if start + 10 < len(stores) else ""}


def settle(user):
    for order in user["orders"]:
        if order["status"] == "pending" and order["entry"]["at"] < time.time() - SETTLE_AFTER:
            order["status"] = order["entry"]["state"] = "settled"


def shop_link(user, product):
    base = "http://127.0.0.1:%d" % PORT
    return "%s/shop/%s?u=%s" % (base, quote(product["id"]), user["uid"])


def record_order(user, product):
    entry = credit(user, product["points"], "返利：" + product["title"], state="pending")
    order = {"id": next_id(), "title": product["title"], "platform": product["platform"], "points": product["points"],
             "time": now_text(), "status": "pending", "entry": entry}
    user["orders"].append(order)
    complete_task(user, "first_rebate")
    return order


# ---- the routes ----

def route(method, path, query, body, user_of):
    if method == "POST" and path == "/v1/captcha":
        cid, answer = secrets.token_hex(8), "".join(random.choice("0123456789") for _ in range(4))
        captchas[cid] = answer
        print("captcha %s: %s" % (cid, answer), flush=True)
        return {"id": cid, "image": base64.b64encode(captcha_png(answer)).decode()}
    if method == "POST" and path == "/v1/codes":
        answer = captchas.pop(body.get("captchaId", ""), None)
        if answer is None or answer != str(body.get("captchaAnswer", "")).strip():
            raise ApiError(400, "invalid_captcha", "图形验证码错误，请重新输入", retryable=True)
        purpose, phone = body.get("purpose"), normalize(body.get("phone", ""))
        if not valid_phone(phone):
            raise ApiError(400, "invalid_phone", "请输入正确的手机号")
        if purpose in ("login", "reset") and phone not in by_phone:
            raise ApiError(404, "not_registered", "该手机号还没有注册")
        if purpose == "register" and phone in by_phone:
            raise ApiError(409, "already_registered", "该手机号已注册，请直接登录")
        if purpose == "bind":
            user_of()
        elif purpose not in ("login", "reset", "register"):
            raise ApiError(400, "invalid_purpose", "不支持的验证码用途")
        code = "%06d" % random.randrange(1000000)
        sms[(purpose, phone)] = (code, time.time() + 600)
        print("SMS code for %s (%s): %s" % (phone, purpose, code), flush=True)
        return {}
    if method == "POST" and path == "/v1/login":
        user = by_phone.get(normalize(body.get("phone", "")))
        if user is None or hash_password(body.get("password", ""), user["salt"]) != user["hash"]:
            raise ApiError(401, "wrong_password", "手机号或密码错误")
        return session(user)
    if method == "POST" and path == "/v1/login/code":
        phone = normalize(body.get("phone", ""))
        take_code("login", phone, body.get("code", ""))
        return session(by_phone[phone])
    if method == "POST" and path == "/v1/register":
        phone, invite = normalize(body.get("phone", "")), body.get("inviteCode", "").strip()
        check_password_rule(body.get("password", ""))
        if invite and invite.upper() not in by_code:
            raise ApiError(404, "invalid_invite_code", "邀请码不存在")
        take_code("register", phone, body.get("code", ""))
        user = new_user(phone, body["password"])
        if invite:
            bind_inviter(user, invite)
        return session(user)
    if method == "POST" and path == "/v1/password/reset":
        phone = normalize(body.get("phone", ""))
        check_password_rule(body.get("password", ""))
        take_code("reset", phone, body.get("code", ""))
        user = by_phone[phone]
        user["hash"] = hash_password(body["password"], user["salt"])
        for token in [t for t, uid in tokens.items() if uid == user["id"]]:
            del tokens[token]
        return {}
    if path == "/stub/price" and method == "POST":  # a shop changes a product's price
        PRODUCTS[body["id"]]["price"] = body["price"]
        return {}
    if path in ("/stub/reward", "/stub/video") and method == "POST":
        user = next((u for u in users.values() if u["uid"] == body.get("userId")), None)
        if user is None:
            raise ApiError(404, "unknown_user", "no such user")
        if path == "/stub/video":  # whether the ad network offers this user reward videos (then /v1/tasks has video)
            user["videoOff"] = not body.get("enabled", True)
            return {}
        if "points" in body:  # the task-wall stand-in's credit of a finished task
            credit(user, int(body["points"]), body["title"])
        elif body.get("extra") == "checkin":
            if not checkin_state(user)["done"]:
                do_checkin(user)
        elif user["video"].get(today(), 0) < VIDEO_LIMIT:
            user["video"][today()] = user["video"].get(today(), 0) + 1
            credit(user, VIDEO_REWARD, "看视频得积分")
        return {}
    if method == "GET" and path == "/v1/products":
        return CATALOG
    if method == "GET" and path == "/v1/cps/meituan/cities":
        return {"items": CPS["cities"]}
    if method == "GET" and path == "/v1/cps/local":
        return {"items": [{k: c[k] for k in ("id", "title", "group")} for c in CPS["local"]]}
    if method == "GET" and path.startswith("/v1/cps/products/"):
        product = PRODUCTS.get(path[len("/v1/cps/products/"):])
        if product is None:
            raise ApiError(404, "not_found", "商品已下架")
        return product
    if method == "GET" and path == "/v1/cps/products":
        return product_page(search_products(query), query)
    if method == "POST" and path == "/v1/cps/resolve":
        text = body.get("text", "")
        product = next((p for p in CPS["products"] if p["id"] in text or p["title"] in text or (p.get("shareURL") and p["shareURL"] in text)), None)
        if product is None:
            raise ApiError(404, "not_found", "没有找到可推广商品")
        return product
    if method == "GET" and path == "/v1/cps/storefront":
        front = CPS["storefronts"].get(query.get("platform", "")) or CPS["storefronts"][""]
        city = query.get("cityId")
        sections = [{"id": s["id"], "title": s["title"], "items": [PRODUCTS[i] for i in s["items"]
                                                                   if not city or PRODUCTS[i].get("cityId") == city]}
                    for s in front["sections"]]
        return {"sections": sections, "coupons": front.get("coupons", []), "incomplete": False}
    if method == "GET" and path == "/v1/cps/flash/stores":
        return flash_stores(query)
    if method == "GET" and path == "/v1/cps/flash/activities":
        return {"items": CPS["flashActivities"]}
    if method == "POST" and path == "/v1/cps/flash/activity":
        activity = next((a for a in CPS["flashActivities"] if a["id"] == body.get("id")), None)
        if activity is None:
            raise ApiError(404, "not_found", "活动已结束")
        return {"url": activity["link"], "appURL": activity.get("appURL", "")}
    if method == "POST" and path == "/v1/cps/delivery":
        link = CPS["delivery"].get(body.get("platform", ""))
        if link is None:
            raise ApiError(404, "not_found", "暂不支持该平台")
        return link
    user = user_of()
    if method == "POST" and path == "/v1/logout":
        tokens.pop(user["token"], None)
        return {}
    if method == "GET" and path == "/v1/me":
        return {"name": "用户" + user["phone"][-4:], "phone": mask(user["bound"] or user["phone"]),
                "phoneBound": bool(user["bound"]), "phoneNumber": user["bound"]}
    if method == "POST" and path == "/v1/me/phone":
        phone = normalize(body.get("phone", ""))
        take_code("bind", phone, body.get("code", ""))
        user["bound"] = phone
        complete_task(user, "bind_phone")
        return {}
    if method == "GET" and path == "/v1/points":
        return points_of(user)
    if method == "GET" and path == "/v1/tasks":
        tasks = {"checkin": checkin_state(user),
                 "newbie": [{"key": k, "title": t, "points": p, "done": k in user["done"]} for k, t, p in NEWBIE],
                 "video": {"done": user["video"].get(today(), 0), "limit": VIDEO_LIMIT, "userId": user["uid"]},
                 "userId": user["uid"], "inviteRegPoints": INVITE_REG_POINTS}
        return {k: v for k, v in tasks.items() if k != "video" or not user.get("videoOff")}
    if method == "POST" and path == "/v1/checkin":
        return {"points": do_checkin(user)}
    if method == "GET" and path == "/v1/points/ledger":
        sign = {"in": 1, "out": -1}.get(query.get("filter", "all"))
        before = int(query.get("before") or 1 << 62)
        items = [e for e in reversed(user["ledger"]) if e["id"] < before and (sign is None or e["amount"] * sign > 0)]
        return {"items": [{k: e[k] for k in ("id", "title", "amount", "state", "time")} for e in items[:PAGE]]}
    if method == "POST" and path == "/v1/redeem":
        item = next((i for i in CATALOG["items"] if i["id"] == body.get("productId")), None)
        if item is None or item.get("blocked"):
            raise ApiError(404, "not_found", (item or {}).get("blocked") or "商品已下架")
        if body.get("points") != item["now"]:
            raise ApiError(409, "price_changed", "兑换价格已变化，请刷新后重试")
        phone = normalize(body.get("phone", ""))
        if item["kind"] != "clone" and not valid_phone(phone):
            raise ApiError(400, "invalid_phone", "请输入正确的充值手机号")
        if points_of(user)["available"] < item["now"]:
            raise ApiError(409, "insufficient_points", "积分不足")
        credit(user, -item["now"], "兑换：" + item["title"])
        user["redemptions"].append({"id": next_id(), "title": item["title"], "points": item["now"], "status": "success",
                                    "code": secrets.token_hex(4).upper() if item["kind"] == "clone" else "",
                                    "time": now_text(), "phone": mask(phone) if item["kind"] != "clone" else "",
                                    "icon": "/v1/brand-icons/%s.png" % item.get("brand", ""), "brand": item.get("brand", "")})
        complete_task(user, "first_redeem")
        return {}
    if method == "GET" and path == "/v1/redemptions":
        return {"items": list(reversed(user["redemptions"]))}
    if method == "GET" and path == "/v1/invite":
        friends = [{"phone": mask(users[fid]["phone"]), "date": f["date"], "reg": f["reg"], "share": f["share"]}
                   for fid, f in user["friends"].items()]
        return {"code": user["code"], "link": "https://api.service.example/invite/" + user["code"],
                "regPoints": INVITE_REG_POINTS, "shareBps": SHARE_BPS, "invited": len(friends),
                "regTotal": sum(f["reg"] for f in friends), "shareTotal": sum(f["share"] for f in friends),
                "canBind": user["inviter"] is None, "friends": friends}
    if method == "POST" and path == "/v1/invite/bind":
        bind_inviter(user, body.get("code", ""))
        return {}
    if method == "GET" and path == "/v1/cps/orders":
        before = int(query.get("before") or 1 << 62)
        items = [o for o in reversed(user["orders"]) if o["id"] < before and query.get("status", o["status"]) == o["status"]]
        return {"items": [{k: o[k] for k in ("id", "title", "platform", "points", "time")} for o in items[:PAGE]]}
    if method == "GET" and path == "/v1/cps/orders/pending-count":
        return {"count": sum(1 for o in user["orders"] if o["status"] == "pending")}
    if method == "POST" and path == "/v1/cps/local/link":
        local = next((c for c in CPS["local"] if c["id"] == body.get("id")), None)
        if local is None:
            raise ApiError(404, "not_found", "该活动暂不可用")
        if local.get("needsPhone") and not user["bound"]:
            raise ApiError(403, "cinema_phone_required", "请先绑定手机号")
        return {"url": local["url"], "inAppWeb": True}
    if method == "POST" and path == "/v1/cps/coupon":
        product = PRODUCTS.get(str(body.get("id")))
        if product is None:
            raise ApiError(404, "not_found", "商品已下架")
        if "expectedPrice" in body and body["expectedPrice"] != product["price"]:
            code = "douyin_coupon_changed" if product["platform"] == "douyin" else "price_changed"
            raise ApiError(409, code, "商品价格已变化，请刷新后重试")
        return {"url": shop_link(user, product), "appURL": product.get("appURL", ""),
                "authorization": product["platform"] == "taobao", "preview": False}
    raise ApiError(404, "not_found", "接口不存在")


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, payload, kind="application/json; charset=utf-8"):
        data = payload if isinstance(payload, bytes) else json.dumps(payload, ensure_ascii=False).encode()
        self.send_response(status)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def handle_any(self, method):
        url = urlparse(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        if method == "GET" and (url.path.startswith("/v1/cps/demo-images/") or url.path.startswith("/v1/brand-icons/")
                                or url.path == "/v1/cps/images/takeout.jpg"):
            return self.reply(200, placeholder_png(url.path), "image/png")
        length = int(self.headers.get("Content-Length") or 0)
        try:
            body = json.loads(self.rfile.read(length) or b"{}") if length else {}
            with LOCK:
                if method == "GET" and url.path.startswith("/shop/"):
                    user = next(u for u in users.values() if u["uid"] == query.get("u"))
                    record_order(user, PRODUCTS[url.path[len("/shop/"):]])
                    return self.reply(200, "<html><body>下单成功，返利积分已记入在路上</body></html>".encode(), "text/html; charset=utf-8")
                self.reply(200, route(method, url.path, query, body, self.user))
        except ApiError as e:
            self.reply(e.status, {"code": e.code, "message": e.message, "retryable": e.retryable})
        except (KeyError, ValueError, TypeError, StopIteration):
            self.reply(400, {"code": "bad_request", "message": "请求有误"})

    def user(self):
        token = (self.headers.get("Authorization") or "").removeprefix("Bearer ").strip()
        user = users.get(tokens.get(token))
        if user is None:
            raise ApiError(401, "signed_out", "登录已失效，请重新登录")
        user["token"] = token
        settle(user)
        return user

    def do_GET(self):
        self.handle_any("GET")

    def do_POST(self):
        self.handle_any("POST")

    def log_message(self, fmt, *args):
        print("%s %s" % (self.command, self.path), flush=True)


if __name__ == "__main__":
    PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 18080
    print("API stand-in on http://127.0.0.1:%d" % PORT, flush=True)
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
