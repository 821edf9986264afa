#!/usr/bin/env python3
"""Stand-in for the backend of the net.fenrezo.shisheng app, for tests and the start.

Not the real service: a small working replacement written from the client's calls alone.
It keeps its state in memory, starts from seed.json next to this file, and computes every
answer from that state and from what the app sent.

    python3 stubs/server/server.py [port] [address]   # defaults: 80, 127.0.0.1

It answers for every host name the app uses (api.example, app-server.example, file.example,
files.example, img.example, pan.example, portal.example): routing is by path (case-insensitive
endpoint name), and by Host only for img.example's images. Python 3 standard library only.
"""
import hashlib, html, json, os, re, struct, sys, threading, time, traceback, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE = 10                      # list page size
SYSTEM_UID = "10000"
LOCK = threading.RLock()       # one request at a time touches the state
S = {}                         # the whole state
CLOCK = [0]
NEXT_ID = [1000]


# ----------------------------------------------------------------------------- state helpers
def load_seed():
    with open(os.path.join(HERE, "seed.json"), encoding="utf-8") as f:
        seed = json.load(f)
    S.update(seed)
    S["users"] = {u["uid"]: dict(u, signdate="", signtime="") for u in seed["users"]}
    S["articles"] = {a["id"]: a for a in seed["articles"]}
    for k in ("feeds", "tasks", "answers", "msgs", "resources", "files", "blocks", "chunks", "feedback"):
        S[k] = {}


def fmt(t): return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(t))


def now_str():
    """The server's time as told to clients; never earlier than any stamp handed out."""
    CLOCK[0] = max(int(time.time()), CLOCK[0])
    return fmt(CLOCK[0])


def stamp():
    """Creation time of a new object: strictly later than anything before, so paging by time never skips."""
    CLOCK[0] = max(int(time.time()), CLOCK[0] + 1)
    return fmt(CLOCK[0])


def today(): return now_str()[:10]


def new_id():
    NEXT_ID[0] += 1
    return str(NEXT_ID[0])


def user(uid): return S["users"].get(uid or "")


def uname(uid):
    u = user(uid)
    return u["name"] if u else ""


def avatar(uid):
    return "http://img.example/" + (uid + "+0,1,40x40").encode().hex() + ".jpg"


def codes(s):
    return [c for c in (s or "").replace("，", ",").split(",") if c.strip()]


def grade_of(code):
    try:
        return int(code[:-3]), int(code[-3:])
    except ValueError:
        return None, None


def class_name(code):
    gid, n = grade_of(code)
    g = next((g["name"] for g in S["grades"] if g["id"] == gid), "%s年级" % gid)
    return "%s%d班" % (g, n or 0)


def class_info(code):
    gid, _ = grade_of(code)
    gname = next((g["name"] for g in S["grades"] if g["id"] == gid), "")
    return {"gradeClass": code, "name": class_name(code), "grade": str(gid), "gradeName": gname}


def valid_class(code):
    gid, n = grade_of(code)
    return len(code) > 3 and any(g["id"] == gid for g in S["grades"]) and 1 <= n <= S["classMax"]


def user_info(u):
    return {"uid": u["uid"], "name": u["name"], "usertype": u["usertype"], "gradeclass": ",".join(u["gradeclass"]),
            "schoolid": S["school"]["id"], "schoolname": S["school"]["name"],
            "signup": "1" if u["signdate"] == today() else "0", "signuptime": u["signtime"],
            "head": avatar(u["uid"]), "points": str(u.get("points", 0))}


def day_moth(t):
    return {"day": str(int(t[8:10])), "moth": str(int(t[5:7]))} if len(t) >= 10 else {"day": "", "moth": ""}


def support(obj, uid):
    return {"support": "1" if uid in obj["likes"] else "0",
            "supportlist": ",".join(uname(x) for x in obj["likes"]), "supportnum": str(len(obj["likes"]))}


def visible_classes(u, given):
    """Classes asked for, limited to the user's own classes (a user only sees classes he belongs to)."""
    mine = u["gradeclass"] if u else []
    asked = codes(given)
    return [c for c in asked if c in mine] if asked else list(mine)


def page(items, cursor, qid=""):
    """Newest first; cursor "0"/"" = first page, else items older than cursor (tie broken by id < qid)."""
    items = sorted(items, key=lambda o: (o["time"], int(o["id"])), reverse=True)
    if cursor and cursor != "0":
        items = [o for o in items if o["time"] < cursor or
                 (o["time"] == cursor and qid.isdigit() and int(o["id"]) < int(qid))]
    return items[:PAGE]


# ----------------------------------------------------------------------------- files
CTYPES = {"jpg": "image/jpeg", "jpeg": "image/jpeg", "png": "image/png", "gif": "image/gif", "mp4": "video/mp4",
          "3gp": "video/3gpp", "mp3": "audio/mpeg", "amr": "audio/amr", "wav": "audio/wav", "m4a": "audio/mp4"}
TYPE_EXT = {"21": "jpg", "22": "mp3", "23": "mp4"}


def ext_of(name):
    m = re.search(r"\.([A-Za-z0-9]{1,5})$", name or "")
    return m.group(1).lower() if m else ""


def store_file(data, name):
    key = hashlib.md5(data).hexdigest()
    S["files"].setdefault(key, {"data": bytes(data), "name": name or key})
    return key


def file_url(key, ext): return "http://files.example/files/%s.%s" % (key, ext or "bin")


def resolve(files_json):
    """The *FileKey endpoints' `files` JSON → [(key, ext, size, filetype, name)], or None if a key is unknown."""
    try:
        lst = json.loads(files_json or "[]")
    except ValueError:
        return None
    out = []
    for f in lst:
        key = str(f.get("filekey", "")).lower()
        if key not in S["files"]:
            return None
        name = f.get("filename") or S["files"][key]["name"]
        ext = (f.get("fileextension") or ext_of(name) or "bin").lstrip(".").lower()
        out.append((key, ext, len(S["files"][key]["data"]), str(f.get("filetype", "")), name))
    return out


def png(w, h, rgb):
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


def color(s):
    d = hashlib.md5(s.encode()).digest()
    return (64 + d[0] % 160, 64 + d[1] % 160, 64 + d[2] % 160)


# ----------------------------------------------------------------------------- JSON shapes
def quan_out(f, uid):
    d = {"id": f["id"], "userid": f["uid"], "realname": uname(f["uid"]), "head": avatar(f["uid"]),
         "content": f["content"], "time": f["time"], "type": f["type"], "del": "1" if f["uid"] == uid else "0",
         "gradeclass": ",".join(f["classes"]), "gradeclassname": ",".join(map(class_name, f["classes"])),
         "partakenum": "", "comments": [comment_out(c) for c in f["comments"]],
         "files": [{"ffid": x["id"], "extension": x["ext"], "filetype": x["filetype"],
                    "smallurl": file_url(x["key"], x["ext"]), "bigurl": file_url(x["key"], x["ext"])} for x in f["files"]]}
    d.update(support(f, uid), **day_moth(f["time"]))
    return d


def comment_out(c):
    return {"id": c["id"], "userid": c["uid"], "realname": uname(c["uid"]), "antherrealname": uname(c["reply"]),
            "content": c["content"], "time": c["time"]}


def notice_out(f, uid):
    d = {"id": f["id"], "userid": f["uid"], "realname": uname(f["uid"]), "content": f["content"], "time": f["time"],
         "gradeclass": ",".join(f["classes"]), "gradeclassname": ",".join(map(class_name, f["classes"]))}
    d.update(support(f, uid), **day_moth(f["time"]))
    return d


def answered(task_id, uid):
    return any(a["task"] == task_id and a["uid"] == uid for a in S["answers"].values())


def task_out(t, uid):
    n = len({a["uid"] for a in S["answers"].values() if a["task"] == t["id"]})
    d = {"id": t["id"], "userid": t["uid"], "realname": uname(t["uid"]), "type": t["type"], "content": t["content"],
         "gradeclass": ",".join(t["classes"]), "gradeclassname": ",".join(map(class_name, t["classes"])),
         "date": t["time"][5:16], "time": t["time"], "partakenum": str(n),
         "completion": "1" if answered(t["id"], uid) else "0"}
    d.update(support(t, uid), **day_moth(t["time"]))
    return d


def answer_out(a, uid):
    u = user(a["uid"]) or {"gradeclass": []}
    url = file_url(a["key"], a["ext"])
    d = {"taskfileid": a["id"], "userid": a["uid"], "username": uname(a["uid"]), "head": avatar(a["uid"]),
         "gradeclassname": ",".join(map(class_name, u["gradeclass"])), "time": a["time"],
         "filesize": str(len(S["files"][a["key"]]["data"])), "filetype": a["filetype"], "extension": a["ext"],
         "smallurl": url if a["filetype"] == "21" else "", "bigurl": url, "comment": a["comment"]}
    d.update(support(a, uid))
    return d


def msg_out(m):
    d = {"id": m["id"], "userid": m["from"], "realname": uname(m["from"]), "head": avatar(m["from"]),
         "content": m["content"], "time": m["time"], "tagid": m["tagid"], "relationid": m["relationid"],
         "url": m["url"], "state": "1" if m["read"] else "0", "recipientname": uname(m["to"]), "recipentid": m["to"]}
    d.update(day_moth(m["time"]))
    return d


def ok(**kw): return dict(state="1", **kw)


def fail(state="0", **kw): return dict(state=state, **kw)


# ----------------------------------------------------------------------------- 2. login, classes, subjects, sign-in, update
def h_login(r):
    p = r.p
    uid = p("userid")
    u = user(uid) or next((x for x in S["users"].values() if x["account"] and x["account"] == uid), None)
    if not u or not u["password"] or u["password"] != p("pwd"):
        return fail(error="用户名或密码不正确", time=now_str(), myinfo={})  # the client reads myinfo on every answer
    return ok(time=now_str(), ver=S["version"]["current"], myinfo=user_info(u),
              myclass=[class_info(c) for c in u["gradeclass"]], ad=S["ad"])


def h_getmyclass(r):
    u = user(r.p("userid"))
    if not u:
        return fail(myclass=[])
    return ok(time=now_str(), myinfo=user_info(u), myclass=[class_info(c) for c in u["gradeclass"]])


def h_signup(r):
    u = user(r.p("userid"))
    if not u:
        return fail(point="0", time=now_str())
    if u["signdate"] == today():
        return fail("-1", point="0", time=u["signtime"])
    pts = int(S.get("signup_points", 5))
    u["points"] = u.get("points", 0) + pts
    u["signdate"], u["signtime"] = today(), now_str()
    return ok(point=str(pts), time=u["signtime"], points=str(u["points"]))


def h_getclasses(r):
    return ok(grades=S["grades"], classMax=S["classMax"])


def h_getsubjects(r):
    uid = r.p("userid")
    if not uid:
        return ok(subjects=S["subjects"])
    u = user(uid)
    return ok(subjects=[s for s in S["subjects"] if u and s["id"] == u["subject"]])


def h_setsubject(r):
    u, sid = user(r.p("userid")), r.p("subid")
    if not u or not any(s["id"] == sid for s in S["subjects"]):
        return fail()
    u["subject"] = sid
    return ok()


def h_setmyclass(r):
    u, code, typ = user(r.p("userid")), r.p("gradeclass").strip(), r.p("type")
    if not u:
        return fail()
    if typ == "2":
        if code not in u["gradeclass"]:
            return fail("2")
        u["gradeclass"].remove(code)
        return ok()
    if code in u["gradeclass"]:
        return fail("2")
    if not valid_class(code):
        return fail()
    u["gradeclass"].append(code)
    return ok()


def vkey(v): return tuple(int(x) if x.isdigit() else 0 for x in re.findall(r"\d+", v or "")) or (0,)


def h_update(r):
    v, sent = S["version"], r.p("ver")
    up = vkey(sent) < vkey(v["current"])
    return ok(ver=v["current"], updetail={"upgrade": "1" if up else "0",
                                          "force": "1" if vkey(sent) < vkey(v["force_below"]) else "0",
                                          "upexplain": v["explain"] if up else "", "upgradeurl": v["url"],
                                          "guideurl": v["guide"], "version": v["current"]})


# ----------------------------------------------------------------------------- 3./4. feed, notices, likes, comments
def new_feed(uid, typ, classes, content, files=()):
    f = {"id": new_id(), "uid": uid, "type": typ, "classes": list(classes), "content": content, "time": stamp(),
         "likes": [], "comments": [], "files": [dict(id=new_id(), key=k, ext=e, filetype=ft or "21", size=sz, name=n)
                                               for k, e, sz, ft, n in files]}
    S["feeds"][f["id"]] = f
    return f


def h_getquans(r):
    uid = r.p("userid")
    u = user(uid)
    cls = set(visible_classes(u, r.p("gradeclass")))
    only_notices = r.p("type") == "10"
    items = [f for f in S["feeds"].values() if cls & set(f["classes"]) and (not only_notices or f["type"] == "10")]
    act = S.get("activity") or {}      # optional banner of the class circle
    return ok(time=now_str(), activityImg=act.get("img", ""), activityUrl=act.get("url", ""),
              quans=[quan_out(f, uid) for f in page(items, r.p("time"))])


def h_getfeeddetail(r):
    f = S["feeds"].get(r.p("quanid"))
    return ok(info=quan_out(f, r.p("userid"))) if f else fail()


def h_setfeedfilekey(r):
    u = user(r.p("userid"))
    files = resolve(r.p("files"))
    if not u or files is None or len(files) > 9:
        return fail()
    classes = visible_classes(u, r.p("gradeclass"))
    if not classes:
        return fail()
    typ = r.p("type") or ("12" if files else "11")
    f = new_feed(u["uid"], typ, classes, r.p("content"), files)
    return ok(info=quan_out(f, u["uid"]))


def h_setfeedcomment(r):
    f, u = S["feeds"].get(r.p("quanid")), user(r.p("userid"))
    if not f or not u or not r.p("content"):
        return fail()
    c = {"id": new_id(), "uid": u["uid"], "reply": r.p("autheruserid"), "content": r.p("content"), "time": stamp()}
    f["comments"].append(c)
    return ok(info=comment_out(c))


def h_delfeed(r):
    f = S["feeds"].get(r.p("quanid") or r.p("id"))
    if not f or f["uid"] != r.p("userid"):
        return fail()
    del S["feeds"][f["id"]]
    return ok()


def h_delfeedcomment(r):
    cid, uid = r.p("c_id"), r.p("userid")
    for f in S["feeds"].values():
        for c in f["comments"]:
            if c["id"] == cid and uid in (c["uid"], f["uid"]):
                f["comments"].remove(c)
                return ok()
    return fail()


def h_setsupport(r):
    uid, rel = r.p("userid"), r.p("relationid")
    obj = S["answers"].get(rel) if r.p("type") == "2" else (S["feeds"].get(rel) or S["tasks"].get(rel))
    if not obj or not user(uid):
        return fail(supportlist="", supportnum="0")
    like = r.p("opt") != "2"
    state = "1"
    if like and uid not in obj["likes"]:
        obj["likes"].append(uid)
    elif not like and uid in obj["likes"]:
        obj["likes"].remove(uid)
    else:
        state = "-1"
    d = support(obj, uid)
    return dict(state=state, supportlist=d["supportlist"], supportnum=d["supportnum"])


def h_setnotice(r):
    u = user(r.p("userid"))
    classes = visible_classes(u, r.p("gradeclass"))
    if not u or u["usertype"] != "2" or not classes or not r.p("content"):
        return fail()
    f = new_feed(u["uid"], "10", classes, r.p("content"))
    return ok(info=notice_out(f, u["uid"]))


def h_getmynotices(r):
    uid = r.p("userid")
    items = [f for f in S["feeds"].values() if f["type"] == "10" and f["uid"] == uid]
    return ok(notices=[notice_out(f, uid) for f in page(items, r.p("time"))])


def h_getnoticedetail(r):
    f, uid = S["feeds"].get(r.p("id")), r.p("userid")
    if not f or f["type"] != "10":
        return fail("-5", notice={})
    return ok(notice=notice_out(f, uid))


def h_delnotice(r):
    f = S["feeds"].get(r.p("id"))
    if not f or f["type"] != "10" or f["uid"] != r.p("userid"):
        return fail()
    del S["feeds"][f["id"]]
    return ok()


def h_getnewnoticecount(r):
    uid = r.p("userid")
    cls = set(visible_classes(user(uid), r.p("gradeclass")))
    since = r.p("time") or "1970-01-01 00:00:00"
    n = sum(1 for f in S["feeds"].values()
            if f["type"] == "10" and f["uid"] != uid and cls & set(f["classes"]) and f["time"] > since)
    return ok(count=str(n), time=now_str())


# ----------------------------------------------------------------------------- messages
def send_msg(frm, to, content, tagid, relid="", url=""):
    m = {"id": new_id(), "from": frm, "to": to, "content": content, "tagid": tagid, "relationid": relid,
         "url": url, "time": stamp(), "read": False}
    S["msgs"][m["id"]] = m
    return m


def h_setmsg(r):
    uid = r.p("userid")
    to = [x for x in codes(r.p("another")) if user(x) and x != uid]
    if not user(uid) or not to or not r.p("content"):
        return fail()
    for x in to:
        send_msg(uid, x, r.p("content"), r.p("tagid") or "15", r.p("relationid"))
    return ok()


def h_getmymsgs(r):
    uid, sent = r.p("userid"), r.p("type") == "5"
    items = page([m for m in S["msgs"].values() if m["from" if sent else "to"] == uid], r.p("time"))
    out = [msg_out(m) for m in items]
    if not sent:
        for m in items:
            m["read"] = True
    return ok(msgs=out)


def h_getmsgcount(r):
    uid = r.p("userid")
    n = sum(1 for m in S["msgs"].values() if m["to"] == uid and not m["read"])
    return ok(count=str(n), time=now_str())


def h_getnotificationbar(r):
    uid = r.p("userid")
    u = user(uid)
    t = (r.p("time") or "|").split("|")
    since, wsince = (t[0] or "0"), (t[1] if len(t) > 1 and t[1] else "0")
    cls = set(visible_classes(u, r.p("gradeclass")))
    tasks = sum(1 for x in S["tasks"].values() if cls & set(x["classes"]) and x["uid"] != uid and x["time"] > since)
    notes = sum(1 for f in S["feeds"].values()
                if f["type"] == "10" and f["uid"] != uid and cls & set(f["classes"]) and f["time"] > since)
    arts = sum(1 for a in S["articles"].values() if a["time"] > wsince)
    out = []
    for n, lt, typ, title, text in ((tasks, "1", "1", "新作业", "老师布置了{X}项新作业"),
                                    (arts, "2", "2", "微教育", "有{X}篇新的微教育文章"),
                                    (notes, "3", "0", "班级通知", "您有{X}条新的班级通知")):
        if n:
            out.append({"localtype": lt, "type": typ, "title": title, "contet": text, "count": str(n)})
    return ok(notification=out, time=now_str())


# ----------------------------------------------------------------------------- 5. homework
def students_of(classes):
    return [u for u in S["users"].values() if u["usertype"] == "1" and set(u["gradeclass"]) & set(classes)]


def h_gettaskstudent(r):
    uid, tid = r.p("userid"), r.p("taskid")
    classes = codes(r.p("gradeclass")) or (user(uid) or {"gradeclass": []})["gradeclass"]
    users = [{"userid": s["uid"], "username": s["name"], "head": avatar(s["uid"]),
              "gradeclass": next(c for c in s["gradeclass"] if c in classes),
              "state": "1" if answered(tid, s["uid"]) else "0"} for s in students_of(classes)]
    return ok(users=sorted(users, key=lambda x: (x["gradeclass"], x["userid"])))


def h_gettasks(r):
    uid = r.p("userid")
    u = user(uid)
    if not u:
        return fail(tasks=[])
    if u["usertype"] == "2":
        items = [t for t in S["tasks"].values() if t["uid"] == uid]
    else:
        cls = set(visible_classes(u, r.p("gradeclass")))
        items = [t for t in S["tasks"].values() if cls & set(t["classes"])]
    act = S.get("homework_activity") or {}      # optional banner of the homework list
    return ok(message="", appactivitytext=act.get("text", ""), appactivityurl=act.get("url", ""),
              tasks=[task_out(t, uid) for t in page(items, r.p("time"), r.p("q_id"))])


def h_settaskfilekey(r):
    u = user(r.p("userid"))
    files = resolve(r.p("files"))
    classes = visible_classes(u, r.p("gradeclass"))
    if not u or u["usertype"] != "2" or files is None or not classes:
        return fail()
    typ = r.p("type") or "21"
    t = {"id": new_id(), "uid": u["uid"], "type": typ, "classes": classes, "content": r.p("content"),
         "time": stamp(), "likes": [],
         "attachments": [dict(id=new_id(), key=k, ext=e, size=sz, filetype=ft or typ, name=n) for k, e, sz, ft, n in files]}
    S["tasks"][t["id"]] = t
    return ok(info={"id": t["id"]})


def h_gettaskdetailnew(r):
    uid, t = r.p("userid"), S["tasks"].get(r.p("taskid"))
    if not t:
        info = dict.fromkeys(("taskid", "userid", "realname", "type", "content", "gradeclass", "gradeclassname",
                              "time", "support", "supportlist", "supportnum"), "")
        info["state"] = "-5"
        return ok(taskinfo=info, attachments=[])
    info = {"taskid": t["id"], "userid": t["uid"], "realname": uname(t["uid"]), "type": t["type"],
            "content": t["content"], "gradeclass": ",".join(t["classes"]),
            "gradeclassname": ",".join(map(class_name, t["classes"])), "time": t["time"], "state": "1"}
    info.update(support(t, uid))
    att = [{"id": a["id"], "filetype": a["filetype"], "extension": a["ext"], "filesize": str(a["size"]),
            "smallurl": file_url(a["key"], a["ext"]) if a["filetype"] == "21" else "",
            "bigurl": file_url(a["key"], a["ext"])} for a in t["attachments"]]
    return ok(taskinfo=info, attachments=att)


def h_getusertasklist(r):
    uid, tid = r.p("userid"), r.p("taskid")
    items = sorted((a for a in S["answers"].values() if a["task"] == tid),
                   key=lambda a: (a["time"], int(a["id"])), reverse=True)
    return ok(usertasks=[answer_out(a, uid) for a in items])


def new_answer(t, uid, key, ext, aid=None):
    a = {"id": aid or new_id(), "task": t["id"], "uid": uid, "key": key, "ext": ext, "filetype": t["type"],
         "time": stamp(), "likes": [], "comment": ""}
    S["answers"][a["id"]] = a
    return a


def parse_u(u):
    """U = "<taskCreatorId>|<taskId>|<studentUid>" → (task, student uid) or (None, None)."""
    parts = (u or "").split("|")
    t = S["tasks"].get(parts[1]) if len(parts) >= 3 else None
    return (t, parts[2]) if t and user(parts[2]) else (None, None)


def h_setusertaskfilekey(r):
    t, uid = parse_u(r.p("u"))
    files = resolve(r.p("files"))
    if not t or not files:
        return fail()
    for k, e, sz, ft, n in files:
        new_answer(t, uid, k, e)
    return ok()


def h_settaskfilecomment(r):
    a, uid = S["answers"].get(r.p("id")), r.p("userid")
    t = a and S["tasks"].get(a["task"])
    if not a or not t or t["uid"] != uid:
        return fail()
    a["comment"] = r.p("content")
    if a["comment"]:
        send_msg(uid, a["uid"], a["comment"], str(int(t["type"]) * 10), a["id"], file_url(a["key"], a["ext"]))
    return ok()


def h_deltask(r):
    t = S["tasks"].get(r.p("id"))
    if not t or t["uid"] != r.p("userid"):
        return fail()
    del S["tasks"][t["id"]]
    for a in [a for a in S["answers"].values() if a["task"] == t["id"]]:
        del S["answers"][a["id"]]
    return ok()


def h_delmytaskanswers(r):
    a, uid = S["answers"].get(r.p("taskfileid")), r.p("userid")
    t = a and S["tasks"].get(a["task"])
    if not a or uid not in (a["uid"], t["uid"] if t else None):
        return fail()
    del S["answers"][a["id"]]
    return ok()


# ----------------------------------------------------------------------------- 6. editions, units, resources
ZERO_EDITION = "0" * 21


def h_getmyeditions(r):
    u = user(r.p("userid"))
    eds = [{"ecode": ZERO_EDITION, "ename": "我的资源（不分单元）"}]
    if u and u["usertype"] == "2":
        eds += [{"ecode": e["ecode"], "ename": e["ename"]} for e in S["editions"] if e["subject"] == u["subject"]]
    return ok(editions=eds)


def h_getmyeditionunits(r):
    code = r.p("unitcode")
    e = next((e for e in S["editions"] if e["ecode"] == code), None)
    return ok(units=e["units"] if e else [])


def own_resource(r):
    x = S["resources"].get(r.p("fid"))
    return x if x and x["uid"] == r.p("userid") else None


def h_setmyfileunitcode(r):
    x = own_resource(r)
    if not x or not r.p("unitcode"):
        return fail()
    x["aid"] = r.p("unitcode")
    return ok()


def h_setmyfilename(r):
    x = own_resource(r)
    if not x or not r.p("name"):
        return fail()
    x["name"] = r.p("name")
    return ok()


def h_delmyfilename(r):
    x = own_resource(r)
    if not x:
        return fail()
    del S["resources"][x["id"]]
    return ok()


# ----------------------------------------------------------------------------- 7. articles
def art_img(a, kind): return "http://img.example/wjy/%s_%s.png" % (a["id"], kind)


def h_getweijiaoyu(r):
    items = [a for a in S["articles"].values() if r.p("flag") != "1" or a["schoolid"] == r.p("schoolid")]
    return ok(list=[{"id": a["id"], "title": a["title"], "introduction": a["introduction"],
                     "content": html.escape(a["content"]), "time": a["time"], "smallurl": art_img(a, "s"),
                     "bigurl": art_img(a, "b"), "imageurl": art_img(a, "s")} for a in page(items, r.p("time"))])


def article_page(aid):
    a = S["articles"].get(aid)
    if not a:
        return 404, "text/html; charset=utf-8", "<html><body><p>文章不存在</p></body></html>".encode(), {}
    body = "".join("<p>%s</p>" % html.escape(x) for x in a["content"].split("\n"))
    page_ = ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
             "<title>{t}</title></head><body><h2>{t}</h2><p style='color:#888'>{tm}</p>"
             "<img src='{img}' style='width:100%'/>{b}</body></html>").format(
        t=html.escape(a["title"]), tm=a["time"], img=art_img(a, "b"), b=body)
    return 200, "text/html; charset=utf-8", page_.encode(), {}


def h_setfeedback(r):
    if not user(r.p("userid")) or not r.p("content"):
        return fail()
    i = new_id()
    S["feedback"][i] = {"uid": r.p("userid"), "content": r.p("content"), "time": stamp()}
    return ok()


# ----------------------------------------------------------------------------- 9. uploads
def bj(status, key=""): return {"status": status, "fileKey": key}


def h_blockexist(r):
    md5 = r.p("md5").lower()
    return bj("1", md5) if md5 in S["files"] else bj("0")


def h_blockinit(r):
    md5 = r.p("md5").lower()
    try:
        n, size = int(r.p("blocks")), int(r.p("size"))
    except ValueError:
        return bj("false")
    if not md5 or n < 0:
        return bj("false")
    S["blocks"][md5] = {"n": n, "size": size, "name": r.p("name"), "parts": {}}
    return bj("true")


def h_blockput(r):
    b = S["blocks"].get(r.p("md5").lower())
    try:
        i = int(r.p("index"))
    except ValueError:
        return bj("false")
    if not b or not 0 <= i < max(b["n"], 1):
        return bj("false")
    b["parts"][i] = r.body
    return bj("true")


def h_blockcomplete(r):
    md5 = r.p("md5").lower()
    b = S["blocks"].get(md5)
    if md5 in S["files"]:
        return bj("true", md5)
    if not b or any(i not in b["parts"] for i in range(b["n"])):
        return bj("false")
    data = b"".join(b["parts"][i] for i in range(b["n"]))
    if hashlib.md5(data).hexdigest() != md5:
        del S["blocks"][md5]
        return bj("false")
    store_file(data, b["name"])
    del S["blocks"][md5]
    return bj("true", md5)


def h_checkupload(r):
    md5 = r.p("filecode").lower()
    t, uid = parse_u(r.p("u"))
    if t and md5 in S["files"]:
        ext = ext_of(r.p("name")) or ext_of(S["files"][md5]["name"]) or TYPE_EXT.get(t["type"], "bin")
        return ok(tfid=new_answer(t, uid, md5, ext)["id"])
    return fail(tfid="")


def chunk(r, key_param, prefix):
    """Append this request's block to the upload named by key_param ("" = a new one). → (id, session)"""
    cid = r.p(key_param)
    sess = S["chunks"].get(prefix + cid) if cid else None
    if not sess:
        cid = new_id()
        sess = S["chunks"][prefix + cid] = {"data": bytearray()}
    sess["data"] += r.file("f") if r.parts is not None else r.body
    return cid, sess


def h_setusertask(r):
    """NewSetUserTask (multipart, part f) and SetUserTask (raw body): answer upload in arrival order."""
    t, uid = parse_u(r.p("u"))
    if not t:
        return fail(tfid="", message="no such task")
    tfid, sess = chunk(r, "tfid", "t")
    if r.p("flag") == "1":
        del S["chunks"]["t" + tfid]
        name = r.p("name")
        ext = ext_of(name) or ext_of(r.filename("f")) or TYPE_EXT.get(t["type"], "bin")
        key = store_file(sess["data"], name if ext_of(name) else r.filename("f") or name)
        new_answer(t, uid, key, ext, tfid)
    return ok(tfid=tfid, message="")


def h_mupload(r):
    """muploadv3.ashx (multipart, part f) and muploadv2.ashx (query + raw body): teacher resources."""
    uid = r.p("u")
    if not user(uid):
        return fail(id="", url="")
    rid, sess = chunk(r, "id", "p")
    if r.p("flag") != "1":
        return ok(id=rid, url="")
    del S["chunks"]["p" + rid]
    name = r.p("name")
    ext = (r.p("type") or "").lstrip(".").lower() or ext_of(name) or ext_of(r.filename("f")) or "bin"
    key = store_file(sess["data"], name)
    S["resources"][rid] = {"id": rid, "uid": uid, "aid": r.p("aid"), "name": re.sub(r"\.[^.]*$", "", name),
                           "key": key, "ext": ext, "rotate": r.p("rotate"), "time": stamp()}
    return ok(id=rid, url=file_url(key, ext))


def find_file(fid):
    """ShowFile's TFID: an answer, an attachment, a feed file, a resource, or a file key itself → (key, ext)."""
    if fid in S["answers"]:
        return S["answers"][fid]["key"], S["answers"][fid]["ext"]
    if fid in S["resources"]:
        return S["resources"][fid]["key"], S["resources"][fid]["ext"]
    for x in [a for t in S["tasks"].values() for a in t["attachments"]] + \
             [a for f in S["feeds"].values() for a in f["files"]]:
        if x["id"] == fid:
            return x["key"], x["ext"]
    if fid.lower() in S["files"]:
        return fid.lower(), ext_of(S["files"][fid.lower()]["name"]) or "bin"
    return None, None


def send_file(key, ext):
    f = S["files"].get(key)
    if not f:
        return 404, "application/json; charset=utf-8", b'{"state":"0"}', {}
    return 200, CTYPES.get(ext, "application/octet-stream"), f["data"], {"Content-FileName": "%s.%s" % (key, ext)}


def h_showfile(r):
    return send_file(*find_file(r.p("tfid")))


HANDLERS = {
    "login": h_login, "getmyclass": h_getmyclass, "signup": h_signup, "getclasses": h_getclasses,
    "getsubjects": h_getsubjects, "setsubject": h_setsubject, "setmyclass": h_setmyclass, "update": h_update,
    "getquans": h_getquans, "getfeeddetail": h_getfeeddetail, "setfeedfilekey": h_setfeedfilekey,
    "setfeedcomment": h_setfeedcomment, "delfeed": h_delfeed, "delfeedcomment": h_delfeedcomment,
    "setsupport": h_setsupport, "setnotice": h_setnotice, "getmynotices": h_getmynotices,
    "getnoticedetail": h_getnoticedetail, "delnotice": h_delnotice, "getnewnoticecount": h_getnewnoticecount,
    "setmsg": h_setmsg, "getmymsgs": h_getmymsgs, "getmsgcount": h_getmsgcount,
    "getnotificationbar": h_getnotificationbar, "gettaskstudent": h_gettaskstudent, "getmytasks": h_gettasks,
    "settaskfilekey": h_settaskfilekey, "gettaskdetailnew": h_gettaskdetailnew,
    "getusertasklist": h_getusertasklist, "setusertaskfilekey": h_setusertaskfilekey,
    "settaskfilecomment": h_settaskfilecomment, "deltask": h_deltask, "delmytaskanswers": h_delmytaskanswers,
    "getmyeditions": h_getmyeditions, "getmyeditionunits": h_getmyeditionunits,
    "setmyfileunitcode": h_setmyfileunitcode, "setmyfilename": h_setmyfilename, "delmyfilename": h_delmyfilename,
    "getweijiaoyu": h_getweijiaoyu, "setfeedback": h_setfeedback,
    "blockexist": h_blockexist, "blockinit": h_blockinit, "blockput": h_blockput, "blockcomplete": h_blockcomplete,
    "checkupload": h_checkupload, "newsetusertask": h_setusertask, "setusertask": h_setusertask,
    "muploadv3.ashx": h_mupload, "muploadv2.ashx": h_mupload, "showfile": h_showfile,
}


# ----------------------------------------------------------------------------- HTTP plumbing
RAW_BODY = {"blockput", "setusertask", "muploadv2.ashx"}   # their body is file bytes, never a form


def decode(b):
    try:
        return b.decode("utf-8")
    except UnicodeDecodeError:
        return b.decode("latin-1")


def parse_form(s):
    """Query or form string (latin-1 str, as http.server gives it) → [(key, value)], %-escapes read as UTF-8."""
    return [(decode(k.encode("latin-1")), decode(v.encode("latin-1")))
            for k, v in parse_qsl(s, keep_blank_values=True, encoding="latin-1")]


def parse_multipart(body, ctype):
    """→ (text fields, {name: (filename, bytes)}) by a plain boundary split."""
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    fields, files = [], {}
    if not m:
        return fields, files
    for part in body.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part.partition(b"\r\n\r\n")
        data = data[:-2] if data.endswith(b"\r\n") else data
        disp = re.search(rb'name="([^"]*)"', head)
        if not disp:
            continue
        name, fn = decode(disp.group(1)), re.search(rb'filename="([^"]*)"', head)
        if fn:
            files[name] = (decode(fn.group(1)), data)
        else:
            fields.append((name, decode(data)))
    return fields, files


class Req:
    def __init__(self, method, host, path, query, body, ctype, raw=False):
        self.method, self.host, self.path, self.body = method, host, path, body
        pairs = parse_form(query)
        self.parts = None
        if ctype.startswith("multipart/"):
            fields, self.parts = parse_multipart(body, ctype)
            pairs += fields
        elif ctype.startswith("application/x-www-form-urlencoded") and body and not raw:
            pairs += parse_form(body.decode("latin-1"))
        self.params = {}
        for k, v in pairs:
            self.params.setdefault(k.lower(), v)

    def p(self, name): return self.params.get(name.lower(), "").strip()

    def file(self, name): return (self.parts or {}).get(name, ("", b""))[1]

    def filename(self, name): return (self.parts or {}).get(name, ("", b""))[0]


class Handler(BaseHTTPRequestHandler):
    server_version = "ShishengStub/1.0"
    protocol_version = "HTTP/1.1"   # answers "Expect: 100-continue" (Apache HttpClient waits 3 s for it otherwise)
    timeout = 60                    # idle keep-alive connections are dropped after this

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            out = b""
            while True:
                n = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if n == 0:
                    while self.rfile.readline().strip():
                        pass
                    return out
                out += self.rfile.read(n)
                self.rfile.readline()
        n = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(n) if n else b""

    def answer(self, status, ctype, data, extra):
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in extra.items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def route(self):
        body = self.read_body()
        u = urlsplit(self.path)
        host = (self.headers.get("Host") or "").split(":")[0].lower()
        path = unquote(u.path)
        seg = [s for s in path.split("/") if s]
        name = seg[-1].lower() if seg else ""
        r = Req(self.command, host, path, u.query, body, self.headers.get("Content-Type", "") or "", name in RAW_BODY)
        with LOCK:
            if host == "img.example" or (seg and seg[0] == "img"):
                return self.image(path)
            if seg[:1] == ["files"] and len(seg) == 2:
                key, _, ext = seg[1].partition(".")
                return send_file(key.lower(), ext.lower() or ext_of(S["files"].get(key, {}).get("name", "")))
            if name == "getwjydetail" and len(seg) >= 2:
                return article_page(seg[-2])
            if name == "__reset":      # tests start each case from the seed
                S.clear()
                load_seed()
                if body.strip():       # test hook: a JSON body replaces those top-level seed keys
                    S.update(json.loads(body.decode("utf-8")))
                return 200, "text/plain", b"reset", {}
            if name in S.get("down", ()):   # test hook: endpoints named in "down" close without answering
                return None
            h = HANDLERS.get(name)
            if not h:
                return 404, "application/json; charset=utf-8", b'{"state":"0","error":"no such endpoint"}', {}
            res = h(r)
        if isinstance(res, tuple):
            return res
        return 200, "application/json; charset=utf-8", json.dumps(res, ensure_ascii=False).encode("utf-8"), {}

    def image(self, path):
        m = re.match(r"^/(?:img/)?([0-9a-f]+)\.jpg$", path)
        if m:      # avatar: hex of "<uid>+0,1,40x40"
            try:
                uid = bytes.fromhex(m.group(1)).decode().split("+")[0]
            except ValueError:
                uid = ""
            if not user(uid):
                return 404, "text/plain", b"not found", {}
            return 200, "image/png", png(40, 40, color(uid)), {}
        size = 200 if "_b" in path else 80
        return 200, "image/png", png(size, size, color(path)), {}

    def handle_any(self):
        try:
            res = self.route()
        except Exception:
            traceback.print_exc()
            res = 500, "application/json; charset=utf-8", b'{"state":"0","error":"server error"}', {}
        if res is None:
            self.close_connection = True
            return
        self.answer(*res)

    do_GET = do_POST = do_HEAD = handle_any

    def log_message(self, fmt_, *args):
        sys.stderr.write("%s %s\n" % (self.headers.get("Host", "-") if hasattr(self, "headers") else "-", fmt_ % args))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 80
    host = sys.argv[2] if len(sys.argv) > 2 else "127.0.0.1"
    load_seed()
    srv = ThreadingHTTPServer((host, port), Handler)
    srv.daemon_threads = True
    print("stub server on %s:%d" % (host, port), flush=True)
    try:
        srv.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
