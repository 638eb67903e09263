# REST stand-in routes for the app's background jobs (go.socialchains.app): push-token upload
# (firebase/FirebaseTokenUpdater), phone-contact matching (SyncRosterJob; the connections that
# AddAllConnectionsContactsJob reads are served by rest_connect.py),
# the contacts sync adapter (account/SyncAdapter) and the direct-chat list (GetAllDmJob, read from
# the XMPP server's archive through mam.py; the circle list of GetAllGroupsJob is served by
# rest_circles.py). Loaded by rest_stub.load_areas(); state in
# memory, at module level.

import re
import time

from rest_stub import route, ApiError, field_error, own_user, log
import mam

# user id -> {"fcm_id", "device_id", "device_type", "updated"} (api/v1/notify_settings/)
PUSH_TOKENS = {}

# user id -> {server id: contact dict as the sync adapter sent it} (contactsync)
SYNCED_CONTACTS = {}
_next_contact_id = [1]


def _digits(text):
    return re.sub(r"\D", "", str(text or ""))


def _account_for_number(store, number):
    """The account whose country code + phone is the number (a leading + or 00 ignored)."""
    n = _digits(number)
    if n.startswith("00"):
        n = n[2:]
    for (cc, phone), uid in store.by_phone.items():
        if n == cc + phone:
            return store.users.get(uid)
    return None


# --- push token -----------------------------------------------------------------------------

@route("POST", r"api/v1/notify_settings")
def notify_settings_post(store, req):
    """{fcm_id, device_id, device_type}: the device's push token for the signed-in account."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    body = req.json
    if not isinstance(body, dict):
        raise ApiError(400, {"non_field_errors": ["Invalid data. Expected a dictionary."]})
    token = str(body.get("fcm_id") or "").strip()
    if not token:
        raise field_error("fcm_id", "This field is required.")
    PUSH_TOKENS[user["id"]] = {"fcm_id": token, "device_id": str(body.get("device_id") or ""),
                               "device_type": str(body.get("device_type") or ""),
                               "updated": time.time()}
    log(f"account {user['id']} push token {token[:12]}...")
    return 200, {"detail": "Notification settings updated.", "fcm_id": token}


@route("GET", r"api/v1/notify_settings")
def notify_settings_get(store, req):
    """The push token stored for the signed-in account (empty fcm_id when none)."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    entry = PUSH_TOKENS.get(user["id"], {"fcm_id": "", "device_id": "", "device_type": ""})
    return 200, {k: entry[k] for k in ("fcm_id", "device_id", "device_type")}


# --- contacts: who is registered ------------------------------------------------------------

def _is_new(user):
    return time.time() - user.get("created", 0) < 24 * 3600


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/check_users_status")
def check_users_status(store, req):
    """{"phone_numbers": [cc+number, ...]} -> {"data": [UserStatus]}: for each number whether an
    account has it, with that account's jid, name, picture and profile state."""
    own_user(store, req)
    body = req.json
    if not isinstance(body, dict) or not isinstance(body.get("phone_numbers"), list):
        raise field_error("phone_numbers", "Expected a list of items.")
    data = []
    for number in body["phone_numbers"]:
        number = str(number)
        user = _account_for_number(store, number)
        if user is None:
            data.append({"number": number, "is_registered": False, "jid": "", "nick": "",
                         "avatar": "", "is_active": False, "is_new": False, "user_profile": ""})
            continue
        profile = user["profile"]
        data.append({"number": number, "is_registered": True, "jid": user["jid"],
                     "nick": profile.get("name") or "", "avatar": profile.get("logo") or "",
                     "is_active": True, "is_new": _is_new(user),
                     "user_profile": profile.get("user_profile") or ""})
    return 200, {"data": data}


# --- contacts sync adapter ------------------------------------------------------------------

@route("POST", r"a/(?P<domain>[^/]+)/api/v1/contactsync")
def contactsync(store, req):
    """A list of ContactItem -> one ContactResposneItem per contact with its server id."""
    user = own_user(store, req)
    body = req.json
    if not isinstance(body, list):
        raise ApiError(400, {"non_field_errors": ["Expected a list of items."]})
    mine = SYNCED_CONTACTS.setdefault(user["id"], {})
    out = []
    for item in body:
        if not isinstance(item, dict):
            raise ApiError(400, {"non_field_errors": ["Invalid data. Expected a dictionary."]})
        sid = _next_contact_id[0]
        _next_contact_id[0] += 1
        mine[sid] = dict(item, id=sid)
        out.append({"contact_id": str(item.get("contact_id") or ""), "id": str(sid),
                    "raw_contact_id": str(item.get("raw_contact_id") or ""), "msg": "synced"})
    log(f"account {user['id']} synced {len(out)} contacts")
    return 200, out


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/contactsync")
def contactsync_list(store, req):
    """The contacts the account has synced so far (as sent, with their server id)."""
    user = own_user(store, req)
    return 200, list(SYNCED_CONTACTS.get(user["id"], {}).values())


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/contacts/batch/delete")
def contacts_batch_delete(store, req):
    """{"delete": [server ids]} -> {"detail": [ids deleted, as strings]}."""
    user = own_user(store, req)
    body = req.json
    if not isinstance(body, dict) or not isinstance(body.get("delete"), list):
        raise field_error("delete", "Expected a list of items.")
    mine = SYNCED_CONTACTS.setdefault(user["id"], {})
    deleted = []
    for sid in body["delete"]:
        try:
            sid = int(sid)
        except (TypeError, ValueError):
            continue
        if mine.pop(sid, None) is not None:
            deleted.append(str(sid))
    return 200, {"detail": deleted}


# --- chat data sync -------------------------------------------------------------------------

@route("GET", r"api/v1/xmpp_monthly_chat")
def xmpp_monthly_chat(store, req):
    """?username=<jid or local part>&length=N&offset=M: the signed-in account's one-to-one chats,
    one entry per peer with the latest archived message, newest first."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    asked = str(req.arg("username") or "").split("@")[0]
    if asked and asked != user["username"]:
        raise ApiError(403, {"detail": "You do not have permission to perform this action."})
    try:
        length = int(req.arg("length", "10"))
        offset = int(req.arg("offset", "0"))
    except ValueError:
        raise ApiError(400, {"non_field_errors": ["length and offset must be integers."]})
    start = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime(time.time() - 31 * 86400))
    local = user["jid"].split("@")[0]
    try:
        xmpp = mam.Session(store.xmpp_domain, local, store.token_for(user))
        try:
            archived = xmpp.archive(start)
        finally:
            xmpp.close()
    except (OSError, AttributeError) as e:
        raise ApiError(502, {"detail": f"The XMPP archive could not be read: {e}"})
    latest = {}
    for m in archived:  # oldest first: the last one of each peer stays
        if m.get("type") != "chat":
            continue
        sender, to = m.get("from", "").split("/")[0], m.get("to", "").split("/")[0]
        peer = to if sender.split("@")[0] == local else sender
        latest.pop(peer, None)
        latest[peer] = m
    chats = list(reversed(latest.items()))
    results = []
    for bare_peer, m in chats[offset:offset + length]:
        peer = _account_for_number(store, bare_peer.split("@")[0])
        p = peer["profile"] if peer else {}
        results.append({"username": (p.get("name") or bare_peer.split("@")[0]),
                        "user_pic": p.get("logo") or "", "bare_peer": bare_peer,
                        "xml": mam.stanza_text(m)})
    return 200, {"count": len(chats), "results": results}
