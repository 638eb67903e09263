# REST stand-in routes for connections, people search, profiles, notifications, token transfers
# and invites (jobs area 3), standing in for the app's backend like rest_stub.py, in memory.
#
# People are named by their profile id (users/me "id") in "actor", "connected" and "to_user", as
# the app compares them with its stored meProfileId. A connection joins two profiles:
#   status 1 = requested by actor, waiting for connected; 2 = connected; 3 = rejected;
#   0 = disconnected, cancelled or unblocked; 4 = blocked by "blocked_by".
# The body "status" of each action is checked (../shared/notes/api.md section 4): send request 1,
# accept 2, reject 3, disconnect or cancel 0, block 4, unblock 0; any other value is refused
# with 400. What one account does raises notifications for the other (notify/, and
# notifications_count of users/me).

import secrets
import time
from urllib.parse import quote

import rest_stub
from rest_stub import route, ApiError, field_error, own_user, Raw, log

PAGE_SIZE = 10                   # search_connections/ and notify/ pages
REFERRAL_REWARD = 10.0           # coins the referrer earns when an invited number signs up

CONNS = {}                       # connection id -> connection dict
NOTES = {}                       # user id -> [notification dicts], newest last
CODES = {}                       # user id -> referral code
EMAIL_INVITES = {}               # user id -> [{email, userText, created}]
COUNTERS = {"conn": 1, "note": 1}


def now_text():
    return time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())


# --- people -------------------------------------------------------------------------------

def by_profile(store, pid):
    for u in store.users.values():
        if str(u["profile_id"]) == str(pid):
            return u
    return None


def find_user(store, key):
    """A user named by profile id, user id, JID or its local part."""
    key = str(key or "").strip()
    if not key:
        return None
    u = by_profile(store, key)
    if u is None and key.isdigit():
        u = store.users.get(int(key))
    if u is None:
        for x in store.users.values():
            if key in (x["jid"], x["username"], x["jid"].split("@")[0]):
                return x
    return u


def person(u):
    p = u["profile"]
    name = (p.get("name") or "").strip() or f"+{u['country_code']} {u['phone']}"
    return {"name": name, "first_name": p.get("first_name") or name, "last_name": p.get("last_name") or "",
            "pic": p.get("logo") or "", "profession": p.get("profession") or "",
            "user_profile": p.get("user_profile") or "", "jid": u["jid"], "email": p.get("email") or ""}


def int_field(body, name):
    try:
        return int(str(body.get(name)).strip())
    except (TypeError, ValueError):
        raise field_error(name, "A valid integer is required.")


def status_of(body, allowed, action):
    if not isinstance(body, dict):
        raise ApiError(400, {"non_field_errors": ["Invalid data. Expected a dictionary."]})
    st = int_field(body, "status")
    if st not in allowed:
        raise field_error("status", f"{action} takes status {' or '.join(map(str, allowed))}, not {st}.")
    return st


# --- connections ----------------------------------------------------------------------------

def between(a_pid, b_pid):
    for c in CONNS.values():
        if {c["actor"], c["connected"]} == {a_pid, b_pid}:
            return c
    return None


def other_pid(c, me_pid):
    return c["connected"] if c["actor"] == me_pid else c["actor"]


def conn_for_action(store, me, body):
    """The connection that the body names: by "id"/"conn_id", else by actor and connected."""
    me_pid = me["profile_id"]
    for key in ("id", "conn_id"):
        raw = body.get(key)
        if raw not in (None, "", 0, "0"):
            c = CONNS.get(int_field(body, key))
            if c is not None and me_pid in (c["actor"], c["connected"]):
                return c
    other = other_party(store, me, body)
    return between(me_pid, other["profile_id"])


def other_party(store, me, body):
    """The account that is not the caller among "actor" and "connected"."""
    me_pid = me["profile_id"]
    actor, connected = int_field(body, "actor"), int_field(body, "connected")
    if me_pid not in (actor, connected):
        raise ApiError(403, {"detail": "You can only change your own connections."})
    pid = connected if actor == me_pid else actor
    other = by_profile(store, pid)
    if other is None or pid == me_pid:
        raise field_error("connected", f'Invalid pk "{pid}" - object does not exist.')
    return other


def set_status(c, status, by_pid):
    c["status"], c["updated"] = status, time.time()
    c["blocked_by"] = by_pid if status == 4 else 0


def recount(store, *users):
    for u in users:
        pid = u["profile_id"]
        u["profile"]["connection"] = sum(1 for c in CONNS.values()
                                         if c["status"] == 2 and pid in (c["actor"], c["connected"]))


def notify(store, to_user, from_user, message, kind):
    n = {"id": COUNTERS["note"], "message": message, "created": now_text(), "is_read": False,
         "kind": kind, "sender": from_user["id"], "recipient": to_user["id"]}
    COUNTERS["note"] += 1
    NOTES.setdefault(to_user["id"], []).append(n)
    to_user["profile"]["notifications_count"] = sum(1 for x in NOTES[to_user["id"]] if not x["is_read"])
    log(f"notification for account {to_user['id']}: {message}")


def conn_view(store, c, me):
    """A connection as seen by me: RequestObject, AppNotification and ConnectionsItem keys; the
    person fields, connected_jid and connected_name among them, are those of the other account."""
    me_pid = me["profile_id"]
    other = by_profile(store, other_pid(c, me_pid))
    actor, connected = by_profile(store, c["actor"]), by_profile(store, c["connected"])
    o, a, d = person(other), person(actor), person(connected)
    return {"id": c["id"], "conn_id": c["id"], "actor": c["actor"], "connected": c["connected"],
            "status": str(c["status"]), "is_connected": c["status"] == 2, "is_active": True,
            "is_read": c.get("seen", False), "blocked_by": c.get("blocked_by", 0), "chat_id": 0,
            "actor_jid": a["jid"], "actor_pic": a["pic"], "connected_jid": o["jid"],
            "connected_name": o["name"], "name": o["name"], "first_name": o["first_name"],
            "last_name": o["last_name"], "user_pic": o["pic"], "profession": o["profession"],
            "connector_profession": o["profession"], "user_profile": o["user_profile"],
            "email": "", "private_email": "", "phone": "",
            # a waiting request lists who asked whom (the older notifications list shows such
            # rows with accept and ignore)
            "requests": [[a["name"], d["name"]]] if c["status"] == 1 else [],
            "jid": o["jid"], "user_id": other["id"]}


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/connections")
def connection_request(store, req):
    """Send a request (status 1), or resend one that was rejected (the whole search row with
    its id and status 3). Answers 201 with the connection."""
    me = own_user(store, req)
    body = req.json or {}
    st = status_of(body, (1, 3), "A connection request")
    other = other_party(store, me, body)
    c = between(me["profile_id"], other["profile_id"])
    if st == 3 and (c is None or c["status"] != 3):
        raise field_error("status", "Only a rejected request can be sent again.")
    if c is not None:
        if c["status"] == 2:
            raise ApiError(400, {"non_field_errors": ["You are already connected."]})
        if c["status"] == 4:
            raise ApiError(403, {"detail": "This connection is blocked."})
        if c["status"] == 1 and c["actor"] == other["profile_id"]:
            raise ApiError(400, {"non_field_errors": ["This user has already sent you a request."]})
    if c is None:
        c = {"id": COUNTERS["conn"], "created": time.time()}
        COUNTERS["conn"] += 1
        CONNS[c["id"]] = c
    c.update(actor=me["profile_id"], connected=other["profile_id"], seen=False)
    set_status(c, 1, me["profile_id"])
    notify(store, other, me, f"{person(me)['name']} sent you a connection request", "request")
    return 201, conn_view(store, c, me)


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/connections")
def connections_list(store, req):
    me = own_user(store, req)
    pid = me["profile_id"]
    return 200, [conn_view(store, c, me) for c in sorted(CONNS.values(), key=lambda c: -c["updated"])
                 if c["status"] == 2 and pid in (c["actor"], c["connected"])]


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/connections/sent/requests")
def connections_sent(store, req):
    me = own_user(store, req)
    return 200, [conn_view(store, c, me) for c in sorted(CONNS.values(), key=lambda c: -c["updated"])
                 if c["status"] == 1 and c["actor"] == me["profile_id"]]


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/get_connections")
def connections_received(store, req):
    """Requests waiting for my answer (the notifications screen and the inbox tab)."""
    me = own_user(store, req)
    return 200, [conn_view(store, c, me) for c in sorted(CONNS.values(), key=lambda c: -c["updated"])
                 if c["status"] == 1 and c["connected"] == me["profile_id"]]


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/get_connections")
def connections_answer(store, req):
    """Accept (2) or reject (3) a request that the other account sent me."""
    me = own_user(store, req)
    body = req.json or {}
    st = status_of(body, (2, 3), "Answering a request")
    c = conn_for_action(store, me, body)
    if c is None or c["status"] != 1 or c["connected"] != me["profile_id"]:
        raise ApiError(404, {"detail": "No request from this user is waiting for you."})
    set_status(c, st, me["profile_id"])
    actor = by_profile(store, c["actor"])
    if st == 2:
        notify(store, actor, me, f"{person(me)['name']} accepted your connection request", "accepted")
        recount(store, me, actor)
    return 200, dict(conn_view(store, c, me), data="Request accepted" if st == 2 else "Request rejected")


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/disconnect_connections")
def connections_disconnect(store, req):
    """Disconnect, or cancel a request I sent (status 0)."""
    me = own_user(store, req)
    body = req.json or {}
    status_of(body, (0,), "Disconnecting")
    c = conn_for_action(store, me, body)
    if c is None or c["status"] not in (1, 2):
        raise ApiError(404, {"detail": "You are not connected with this user."})
    was = c["status"]
    set_status(c, 0, me["profile_id"])
    recount(store, me, by_profile(store, other_pid(c, me["profile_id"])))
    return 200, dict(conn_view(store, c, me), data="Request cancelled" if was == 1 else "Disconnected successfully")


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/block_connections")
def connections_block(store, req):
    me = own_user(store, req)
    body = req.json or {}
    status_of(body, (4,), "Blocking")
    other = other_party(store, me, body)
    c = between(me["profile_id"], other["profile_id"])
    if c is not None and c["status"] == 4:
        raise ApiError(400, {"non_field_errors": ["This connection is already blocked."]})
    if c is None:
        c = {"id": COUNTERS["conn"], "created": time.time(), "actor": me["profile_id"],
             "connected": other["profile_id"]}
        COUNTERS["conn"] += 1
        CONNS[c["id"]] = c
    set_status(c, 4, me["profile_id"])
    recount(store, me, other)
    return 200, dict(conn_view(store, c, me), data="Blocked")


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/connections/(?P<cid>\d+)/unblock")
def connections_unblock(store, req):
    me = own_user(store, req)
    status_of(req.json or {}, (0,), "Unblocking")
    c = CONNS.get(int(req.groups["cid"]))
    if c is None or c["status"] != 4 or c["blocked_by"] != me["profile_id"]:
        raise ApiError(404, {"detail": "You have not blocked this user."})
    set_status(c, 0, me["profile_id"])
    return 200, dict(conn_view(store, c, me), data="Unblocked")


# --- search and profiles --------------------------------------------------------------------

def as_seen_by(store, u, me):
    """The keys of searchUsers.ResultsItem and UserProfile for account u seen by me."""
    me_pid, pid = me["profile_id"], u["profile_id"]
    p, who = u["profile"], person(u)
    c = between(me_pid, pid)
    st = c["status"] if c else 0
    return {"id": c["id"] if c else 0, "conn_id": c["id"] if c else 0,
            "actor": c["actor"] if c else me_pid, "connected": c["connected"] if c else pid,
            "status": str(st), "is_connected": st == 2,
            "connected_status": "1" if st == 1 and c["connected"] == me_pid else "0",
            "blocked_by": c["blocked_by"] if c else 0,
            "name": who["name"], "firstname": who["first_name"], "lastname": who["last_name"],
            "profilepic": who["pic"], "avatar": who["pic"], "jid": who["jid"],
            "user_profile": who["user_profile"], "profession": who["profession"],
            "is_verified": who["user_profile"] == "completed", "about_me": p.get("about_me") or "",
            "email": "", "private_email": p.get("email") or "", "phone": u["phone"],
            "country_code": u["country_code"], "city": p.get("city") or "",
            "state": p.get("state") or "", "country": p.get("country_iso3") or "",
            "education": p.get("education") or [], "sports": p.get("sports") or [],
            "interests": p.get("interests") or [], "skill": p.get("skillset") or "",
            "experience": p.get("experience") or "", "income": p.get("income") or "",
            "relationship_status": p.get("relationship_status") or "",
            "political_interests": p.get("political_interests") or "",
            "iam_looking_for": p.get("iam_looking_for") or "", "site_id": 0}


def hidden_from(c, me_pid):
    return c is not None and c["status"] == 4 and c["blocked_by"] != me_pid


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/search_connections")
def search(store, req):
    """Accounts other than mine whose name or number contains q (case-insensitive; an empty q
    lists every account), in pages of PAGE_SIZE with an absolute "next"."""
    me = own_user(store, req)
    q = (req.arg("q") or "").strip().lower()
    try:
        page = max(1, int(req.arg("page") or 1))
    except ValueError:
        raise ApiError(404, {"detail": "Invalid page."})
    found = []
    for u in sorted(store.users.values(), key=lambda x: x["id"]):
        if u["id"] == me["id"] or hidden_from(between(me["profile_id"], u["profile_id"]), me["profile_id"]):
            continue
        who = person(u)
        if not q or q in who["name"].lower() or q in (u["country_code"] + u["phone"]):
            found.append(u)
    start = (page - 1) * PAGE_SIZE
    if page > 1 and start >= len(found):
        raise ApiError(404, {"detail": "Invalid page."})
    base = f"{req.base_url()}/a/{req.groups['domain']}/api/v1/search_connections/?q={quote(req.arg('q') or '')}"
    return 200, {"count": len(found),
                 "next": f"{base}&page={page + 1}" if start + PAGE_SIZE < len(found) else None,
                 "previous": (f"{base}&page={page - 1}" if page > 2 else base) if page > 1 else None,
                 "results": [as_seen_by(store, u, me) for u in found[start:start + PAGE_SIZE]]}


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/profile(?:/(?P<user>[^/?]+))?")
def profile(store, req):
    """[UserProfile] of the account named by ?user= (profile or user id), ?jid= or the path."""
    me = own_user(store, req)
    key = req.groups.get("user") or req.arg("user") or req.arg("jid")
    u = find_user(store, key)
    if u is None or hidden_from(between(me["profile_id"], u["profile_id"]), me["profile_id"]):
        return 200, []
    return 200, [dict(as_seen_by(store, u, me), id=str(u["id"]))]


# --- notifications --------------------------------------------------------------------------

def note_view(store, n):
    s, r = store.users[n["sender"]], store.users[n["recipient"]]
    return {"id": n["id"], "message": n["message"], "created": n["created"], "is_read": n["is_read"],
            "sent_by": person(s)["name"], "user_profile": person(s)["user_profile"],
            "sender": {"user_id": s["id"], "name": person(s)["name"], "logo": person(s)["pic"]},
            "recipient": {"user_id": r["id"], "name": person(r)["name"], "logo": person(r)["pic"]}}


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/notify")
def notifications(store, req):
    me = own_user(store, req)
    notes = list(reversed(NOTES.get(me["id"], [])))
    try:
        page = max(1, int(req.arg("page") or 1))
    except ValueError:
        raise ApiError(404, {"detail": "Invalid page."})
    start = (page - 1) * PAGE_SIZE
    base = f"{req.base_url()}/a/{req.groups['domain']}/api/v1/notify/"
    return 200, {"count": len(notes),
                 "next": f"{base}?page={page + 1}" if start + PAGE_SIZE < len(notes) else None,
                 "previous": f"{base}?page={page - 1}" if page > 1 else None,
                 "results": [note_view(store, n) for n in notes[start:start + PAGE_SIZE]]}


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/read_notifications")
def notifications_read(store, req):
    me = own_user(store, req)
    for n in NOTES.get(me["id"], []):
        n["is_read"] = True
    me["profile"]["notifications_count"] = 0
    return 200, {"detail": "All notifications marked as read."}


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/read_notifications")
def notifications_read_post(store, req):
    return notifications_read(store, req)


# --- tokens ---------------------------------------------------------------------------------

def coins(u):
    try:
        return float(u["profile"].get("coins") or 0)
    except ValueError:
        return 0.0


def set_coins(u, value):
    u["profile"]["coins"] = f"{value:.3f}"


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/transfer_tokens")
def transfer_tokens(store, req):
    """{to_user: profile id | email: address, coins: "2.5"} -> the sender's new balance."""
    me = own_user(store, req)
    body = req.json if isinstance(req.json, dict) else {}
    if body.get("email"):
        to = next((u for u in store.users.values()
                   if (u["profile"].get("email") or "").lower() == str(body["email"]).strip().lower()), None)
    else:
        to = by_profile(store, body.get("to_user")) if str(body.get("to_user") or "").strip() else None
    if to is None:
        raise ApiError(400, {"detail": "No user to send the coins to."})
    if to["id"] == me["id"]:
        raise ApiError(400, {"detail": "You cannot send coins to yourself."})
    try:
        amount = round(float(str(body.get("coins")).strip()), 2)
    except (TypeError, ValueError):
        raise ApiError(400, {"detail": "Enter a valid number of coins."})
    if amount <= 0:
        raise ApiError(400, {"detail": "Enter a number of coins above zero."})
    if amount > coins(me) + 1e-9:
        raise ApiError(400, {"detail": "You do not have enough coins."})
    set_coins(me, coins(me) - amount)
    set_coins(to, coins(to) + amount)
    notify(store, to, me, f"{person(me)['name']} sent you {amount:g} SONA Coins", "coins")
    return 200, {"coins": me["profile"]["coins"],
                 "detail": f"{amount:g} coins sent to {person(to)['name']}."}


# --- invites and referrals ------------------------------------------------------------------

def code_of(u):
    if u["id"] not in CODES:
        CODES[u["id"]] = str(10000000 + secrets.randbelow(90000000))  # a number: the app reads invited_by as an int
    return CODES[u["id"]]


def referral_link(req, u):
    return f"{req.base_url()}/app/join-us/{code_of(u)}/referraluser"


_create_user = rest_stub.Store.create_user


def create_user_with_referral(self, cc, phone, body):
    """An account opened with someone's referral code (the sign-in's invite_token) earns that
    account REFERRAL_REWARD coins."""
    user = _create_user(self, cc, phone, body)
    token = str((body or {}).get("invite_token") or "").strip().upper()
    referrer = next((self.users[uid] for uid, code in CODES.items() if code == token), None)
    if referrer is not None:
        user["referred_by"] = referrer["id"]
        set_coins(referrer, coins(referrer) + REFERRAL_REWARD)
        log(f"account {referrer['id']} earned {REFERRAL_REWARD:g} coins: +{cc} {phone} joined with its code")
    return user


rest_stub.Store.create_user = create_user_with_referral


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/user/invite")
def invite_link(store, req):
    me = own_user(store, req)
    return 200, {"referral_link": referral_link(req, me), "invited_by": int(code_of(me))}


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/user/invite")
def invite_by_email(store, req):
    """[{email, userText}] -> invites recorded (the mail itself is not sent)."""
    me = own_user(store, req)
    body = req.json
    if not isinstance(body, list) or not body:
        raise ApiError(400, {"detail": "Enter at least one email address."})
    emails = [str((x or {}).get("email") or "").strip() for x in body]
    bad = [e for e in emails if not rest_stub.EMAIL_RE.match(e)]
    if bad:
        raise ApiError(400, {"detail": f"Enter a valid email address: {bad[0] or '(empty)'}"})
    sent = EMAIL_INVITES.setdefault(me["id"], [])
    for e, x in zip(emails, body):
        if e.lower() not in (s["email"].lower() for s in sent):
            sent.append({"email": e, "userText": str(x.get("userText") or ""), "created": now_text()})
            log(f"invite mail from account {me['id']} to {e}: {referral_link(req, me)}")
    return 200, {"detail": f"Invitation sent to {len(emails)} friend{'s' if len(emails) > 1 else ''}."}


def invitees(store, me):
    """Who I invited: by email, and the accounts opened with my referral code."""
    out = []
    for inv in EMAIL_INVITES.get(me["id"], []):
        u = next((x for x in store.users.values()
                  if (x["profile"].get("email") or "").lower() == inv["email"].lower()), None)
        out.append((inv["email"], u, inv["created"]))
    for u in store.users.values():
        if u.get("referred_by") == me["id"] and all(x[1] is not u for x in out):
            out.append((u["profile"].get("email") or "", u, time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(u["created"]))))
    return out


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/user/subscribe")
def invited_friends(store, req):
    me = own_user(store, req)
    return 200, [{"email": email, "first_name": person(u)["first_name"] if u else "",
                  "last_name": person(u)["last_name"] if u else "", "logo": person(u)["pic"] if u else "",
                  "kyc_done": bool(u) and person(u)["user_profile"] == "completed"}
                 for email, u, _ in invitees(store, me)]


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/invite_csv")
def invite_report(store, req):
    me = own_user(store, req)
    rows = ["Name,Contact,Status"]
    for email, u, _ in invitees(store, me):
        name = person(u)["name"].replace(",", " ") if u else ""
        contact = email or (f"+{u['country_code']} {u['phone']}" if u else "")
        rows.append(f"{name},{contact},{'Joined' if u else 'Invited'}")
    return 200, Raw(("\n".join(rows) + "\n").encode(), "text/csv",
                    {"Content-Disposition": 'attachment; filename="invites.csv"'})
