# Circle (group chat) routes of the REST stand-in for the app's backend: circles and sub-circles,
# their members and roles, role permissions, invite links and invitations, the hierarchy of
# sub-circles, muting and the developer log upload. In memory (CIRCLES); each circle is backed by
# an XMPP MUC room "room_id", which is created, subscribed and destroyed on ejabberd through its
# admin API (mod_http_api) when ejabberd is running (stubs/start.sh), and skipped when it is not.
#
# Roles (the app's numbers): 0 executive admin, 10 owner (chief admin), 20 admin, 30 moderator,
# 40 member. A permission value is the highest role number allowed to do a thing (role <= value).

import json
import re
import secrets
import time
import urllib.request
from urllib.parse import urlencode

from rest_stub import route, ApiError, field_error, own_user, log

CIRCLES = {}            # server id -> circle dict (members: user id -> membership dict)
INVITES = []            # {id, sender, recipient, group, joined, created}
MUTES = {}              # (user id, peer jid) -> {mute, mute_time}
LOG_UPLOADS = []        # {user, url, time}
NEXT_ID = [1]
PAGE_SIZE = 10
EJABBERD_API = "http://127.0.0.1:5280/api/"

# The permission fields of a circle and their default (highest role allowed).
PERMISSIONS = {"change_circle_info": 20, "delete_messages": 20, "ban_users": 20,
               "invite_users_via_link": 20, "pin_new_messages": 20, "create_sub_circles": 20,
               "delete_sub_circles": 10, "add_delete_other_admins": 10, "add_delete_moderator": 20,
               "assign_moderator_in_sub_circles": 20, "user_join_permissions": 20,
               "post_messages": 40, "circle_privacy_change": 10, "change_superadmin": 10,
               "shuffle_circles": 10, "archive_admin": 10, "archive_moderator": 20,
               "backup_circle": 10, "mhl": 20, "filter_members": 40, "add_delete_user": 20}

# The topic catalogue the circle form offers (GET topics/?type=1).
TOPICS = [(1, "Arts"), (2, "Business"), (3, "Education"), (4, "Family"), (5, "Health"),
          (6, "Music"), (7, "Neighbourhood"), (8, "Science"), (9, "Sports"), (10, "Technology"),
          (11, "Travel"), (12, "Work")]

CIRCLE_FIELDS = ("name", "description", "image", "link", "privacy", "circle_type",
                 "circle_moderation", "pin_message_id", "pin_message_text", "permission")


# --- ejabberd -----------------------------------------------------------------------------

def ejabberd(store, command, **args):
    """An ejabberd admin command (mod_http_api); quietly nothing when ejabberd is not running."""
    req = urllib.request.Request(EJABBERD_API + command, data=json.dumps(args).encode(),
                                 headers={"Content-Type": "application/json"}, method="POST")
    try:
        with urllib.request.urlopen(req, timeout=3) as resp:
            return resp.read().decode()
    except OSError as e:
        log(f"ejabberd {command}: {e}")
        return None


def muc_service(store):
    return "conference." + store.xmpp_domain


def room_create(store, circle):
    ejabberd(store, "create_room_with_opts", name=circle["room_id"], service=muc_service(store),
             host=store.xmpp_domain,
             options=[{"name": "allow_subscription", "value": "true"},
                      {"name": "persistent", "value": "true"},
                      {"name": "mam", "value": "true"},
                      {"name": "members_only", "value": "false"}])


def room_subscribe(store, circle, user):
    ejabberd(store, "subscribe_room", user=user["jid"], nick=user["username"],
             room=f"{circle['room_id']}@{muc_service(store)}",
             nodes="urn:xmpp:mucsub:nodes:messages,urn:xmpp:mucsub:nodes:affiliations,"
                   "urn:xmpp:mucsub:nodes:subject,urn:xmpp:mucsub:nodes:config")


def room_unsubscribe(store, circle, user):
    ejabberd(store, "unsubscribe_room", user=user["jid"],
             room=f"{circle['room_id']}@{muc_service(store)}")


def room_destroy(store, circle):
    ejabberd(store, "destroy_room", name=circle["room_id"], service=muc_service(store))


# --- helpers ------------------------------------------------------------------------------

def body_of(req):
    body = req.json
    if not isinstance(body, dict):
        raise ApiError(400, {"non_field_errors": ["Invalid data. Expected a dictionary."]})
    return body


def find_user(store, ref):
    """A user by jid (full or bare), jid local part (= username, the member's "mobile_number")
    or numeric id."""
    ref = str(ref or "").strip()
    local = ref.split("@")[0].split("/")[0]
    for u in store.users.values():
        if u["username"] == local or u["jid"] == ref or str(u["id"]) == ref:
            return u
    return None


def circle_of(path_id):
    """By server id, room_id or room jid (getGroupDetails takes either)."""
    ref = str(path_id)
    if ref.isdigit() and int(ref) in CIRCLES:
        return CIRCLES[int(ref)]
    local = ref.split("@")[0]
    for c in CIRCLES.values():
        if c["room_id"] == local:
            return c
    raise ApiError(404, {"detail": "Not found."})


def role_of(circle, user):
    m = circle["members"].get(user["id"])
    return None if m is None else m["role"]


def allowed(circle, user, permission):
    role = role_of(circle, user)
    return role is not None and role <= circle["perms"][permission]


def member_view(store, circle, uid):
    m = circle["members"][uid]
    u = store.users[uid]
    p = u["profile"]
    return {"user_id": str(uid), "mobile_number": u["username"], "jid": u["jid"],
            "name": p.get("name") or u["username"], "user_pic": p.get("logo") or "",
            "user_profile": p.get("user_profile") or "", "role": m["role"],
            "is_owner": m["role"] == 10, "is_admin": m["role"] in (10, 20),
            "is_moderator": m["role"] == 30, "is_user": m["role"] == 40,
            "is_default_admin": m["role"] == 0, "joined": m["joined"]}


def circle_view(store, circle, viewer):
    """The circle object (api.md section 8) as the viewer sees it (role, is_admin, is_owner)."""
    role = role_of(circle, viewer) if viewer else None
    subs = [c for c in CIRCLES.values() if c["parentId"] == str(circle["id"])]
    total = [c for c in CIRCLES.values() if c["gensis_circle_id"] == circle["gensis_circle_id"]
             and c["id"] != circle["id"] and c["level"] > circle["level"]]
    out = {k: circle[k] for k in CIRCLE_FIELDS}
    out.update(circle["perms"])
    out.update({
        "id": circle["id"], "room_id": circle["room_id"], "created_by": circle["created_by"],
        "thumbnail_image": circle["image"], "parentId": circle["parentId"],
        "gensis_circle_id": circle["gensis_circle_id"], "level": circle["level"],
        "max_level": max([c["level"] for c in CIRCLES.values()
                          if c["gensis_circle_id"] == circle["gensis_circle_id"]] or [0]),
        "hierarchy": bool(subs) or circle["parentId"] != "",
        "subcircle_count": len(subs), "total_count": len(total),
        "topic": [{"id": t, "name": dict(TOPICS).get(t, ""), "image": ""} for t in circle["topic"]],
        "sites": list(circle["sites"]),
        "groupusers_count": len(circle["members"]),
        "groupadmins_count": sum(1 for m in circle["members"].values() if m["role"] <= 20),
        "role": 40 if role is None else role, "is_admin": role is not None and role <= 20,
        # user_exit is a boolean, true while the viewer is in the circle: Discover's rows offer
        # JOIN for !user_exit and LEAVE otherwise.
        "is_owner": role == 10, "user_exit": role is not None,
        "groupusers": [member_view(store, circle, uid) for uid in circle["members"]],
    })
    return out


def page(req, items, base_path):
    """A DRF page of items with an absolute next link (?page=N)."""
    try:
        n = max(1, int(req.arg("page") or 1))
    except ValueError:
        n = 1
    start = (n - 1) * PAGE_SIZE
    nxt = prv = None
    params = {k: v for k, v in req.query.items() if k != "page"}
    params = {k: (v[0] if isinstance(v, list) else v) for k, v in params.items()}
    if start + PAGE_SIZE < len(items):
        nxt = f"{req.base_url()}/{base_path}/?" + urlencode(dict(params, page=n + 1))
    if n > 1:
        prv = f"{req.base_url()}/{base_path}/?" + urlencode(dict(params, page=n - 1))
    return {"count": len(items), "next": nxt, "previous": prv,
            "results": items[start:start + PAGE_SIZE]}


def topic_ids(values):
    out = []
    for v in values or []:
        try:
            out.append(int(v))
        except (TypeError, ValueError):
            raise field_error("topic", f'Invalid pk "{v}" - object does not exist.')
    return out


def link_taken(link, except_id=None):
    return any(c["link"].lower() == link.lower() and c["id"] != except_id
               for c in CIRCLES.values() if c["link"])


def set_member(store, circle, user, role):
    new = user["id"] not in circle["members"]
    if new:
        circle["members"][user["id"]] = {"role": role, "joined": time.time()}
        room_subscribe(store, circle, user)
    else:
        circle["members"][user["id"]]["role"] = role
    if role in (10, 20):
        ejabberd(store, "set_room_affiliation", name=circle["room_id"], service=muc_service(store),
                 jid=user["jid"], affiliation="owner" if role == 10 else "admin")


def remove_member(store, circle, user):
    if circle["members"].pop(user["id"], None) is not None:
        room_unsubscribe(store, circle, user)


def delete_circle(store, circle):
    for sub in [c for c in CIRCLES.values() if c["parentId"] == str(circle["id"])]:
        delete_circle(store, sub)
    CIRCLES.pop(circle["id"], None)
    room_destroy(store, circle)
    log(f"circle {circle['id']} ({circle['name']}) deleted")


# --- circles ------------------------------------------------------------------------------

@route("POST", r"a/(?P<domain>[^/]+)/api/v1/groups")
def create_circle(store, req):
    """createNewCircle: {name, topic, sites, link, description, image, privacy, permission,
    parentId?, circle_type, created_by}. The creator is the owner; a sub-circle sits one level
    below its parent in the parent's hierarchy."""
    user = own_user(store, req)
    body = body_of(req)
    name = str(body.get("name") or "").strip()
    if not name:
        raise field_error("name", "This field may not be blank.")
    link = str(body.get("link") or "").strip()
    if link and link_taken(link):
        raise field_error("link", "This link name is already taken.")
    parent = None
    if body.get("parentId") not in (None, ""):
        parent = circle_of(body["parentId"])
        if not allowed(parent, user, "create_sub_circles"):
            raise ApiError(403, {"detail": "You do not have permission to create a sub-circle here."})
    cid = NEXT_ID[0]
    NEXT_ID[0] += 1
    circle = {"id": cid, "room_id": f"circle{cid}{secrets.token_hex(3)}", "name": name,
              "description": str(body.get("description") or ""), "image": str(body.get("image") or ""),
              "link": link or f"c{cid}{secrets.token_hex(3)}",
              "privacy": str(body.get("privacy") or "1"), "circle_type": int(body.get("circle_type") or 2),
              "circle_moderation": 0, "pin_message_id": "", "pin_message_text": "",
              "permission": bool(body.get("permission")), "created_by": user["id"],
              "parentId": str(parent["id"]) if parent else "",
              "gensis_circle_id": parent["gensis_circle_id"] if parent else cid,
              "level": parent["level"] + 1 if parent else 0,
              "topic": topic_ids(body.get("topic")), "sites": [str(s) for s in body.get("sites") or []],
              "perms": dict(PERMISSIONS), "members": {}, "created": time.time()}
    CIRCLES[cid] = circle
    room_create(store, circle)
    set_member(store, circle, user, 10)
    if parent:
        # The parent's chief admin oversees the sub-circle as executive admin.
        for uid, m in parent["members"].items():
            if m["role"] == 10 and uid != user["id"]:
                set_member(store, circle, store.users[uid], 0)
    log(f"circle {cid} ({name}) created by {user['id']}, room {circle['room_id']}")
    return 200, circle_view(store, circle, user)


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/groups")
def list_circles(store, req):
    """getAllGroups: my circles. With privacy or name (Discover): public circles by name."""
    user = own_user(store, req)
    name = (req.arg("name") or "").strip().lower()
    privacy = req.arg("privacy")
    if privacy is not None or name:
        found = [c for c in CIRCLES.values() if c["privacy"] == "1" and name in c["name"].lower()]
    else:
        found = [c for c in CIRCLES.values() if user["id"] in c["members"]]
    found.sort(key=lambda c: c["id"])
    return 200, page(req, [circle_view(store, c, user) for c in found],
                     f"a/{req.groups['domain']}/api/v1/groups")


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/groups/(?P<id>[^/]+)/info")
def circle_info(store, req):
    user = own_user(store, req)
    return 200, circle_view(store, circle_of(req.groups["id"]), user)


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/groups/(?P<id>[^/]+)/link")
def circle_by_link(store, req):
    user = own_user(store, req)
    for c in CIRCLES.values():
        if c["link"] == req.groups["id"]:
            return 200, circle_view(store, c, user)
    raise ApiError(404, {"detail": "Not found."})


@route("PUT", r"a/(?P<domain>[^/]+)/api/v1/groups/(?P<id>[^/]+)")
def update_circle(store, req):
    """updateGroupDetails and removeGroupUser: leave + user_ids (user ids, or one's own profile
    id) removes members (self: exit);
    groupusers adds members or sets their roles; the circle's fields and permissions are
    stored. Each change is checked against the caller's role and the circle's permissions."""
    user = own_user(store, req)
    circle = circle_of(req.groups["id"])
    body = body_of(req)
    my = role_of(circle, user)

    if body.get("leave"):
        for ref in body.get("user_ids") or []:
            # Exiting, the app names itself by its profile id (users/me "id", its meProfileId).
            target = user if str(ref) == str(user["profile_id"]) else find_user(store, ref)
            if target is None or target["id"] not in circle["members"]:
                raise field_error("user_ids", f'Invalid pk "{ref}" - object does not exist.')
            if target["id"] != user["id"]:
                if my is None or my > circle["perms"]["add_delete_user"] or my >= role_of(circle, target):
                    raise ApiError(403, {"detail": "You do not have permission to remove this member."})
            elif my == 10 and len(circle["members"]) > 1:
                raise ApiError(400, {"non_field_errors": ["Choose a new chief admin before you exit."]})
            remove_member(store, circle, target)
            log(f"circle {circle['id']}: user {target['id']} removed by {user['id']}")
        return 200, circle_view(store, circle, user)

    users = body.get("groupusers")
    if users:
        for entry in users:
            target = find_user(store, entry.get("connected"))
            if target is None:
                raise field_error("groupusers", f"No account for {entry.get('connected')}.")
            role = int(entry.get("role", 40))
            current = role_of(circle, target)
            if my is None:
                # Joining a public circle (or one by its link): only oneself, as a member.
                if target["id"] != user["id"] or role != 40 or circle["privacy"] != "1" and not any(
                        i["recipient"] == user["id"] and i["group"] == circle["id"] for i in INVITES):
                    raise ApiError(403, {"detail": "You are not a member of this circle."})
            elif current is None:
                if my > circle["perms"]["add_delete_user"]:
                    raise ApiError(403, {"detail": "You do not have permission to add members."})
            elif role == 10 or current == 10:
                if my != 10:
                    raise ApiError(403, {"detail": "Only the chief admin can hand over the circle."})
            elif 20 in (role, current) or 0 in (role, current):
                if my > circle["perms"]["add_delete_other_admins"]:
                    raise ApiError(403, {"detail": "You do not have permission to change admins."})
            elif 30 in (role, current):
                if my > circle["perms"]["add_delete_moderator"]:
                    raise ApiError(403, {"detail": "You do not have permission to change moderators."})
        for entry in users:
            target = find_user(store, entry.get("connected"))
            set_member(store, circle, target, int(entry.get("role", 40)))
            if int(entry.get("role", 40)) == 10:
                circle["created_by"] = target["id"]
        log(f"circle {circle['id']}: members now {({u: m['role'] for u, m in circle['members'].items()})}")
        return 200, circle_view(store, circle, user)

    if my is None:
        raise ApiError(403, {"detail": "You are not a member of this circle."})
    perm_changes = {k: body[k] for k in PERMISSIONS if k in body}
    if perm_changes:
        if my > 10:
            raise ApiError(403, {"detail": "Only the chief admin can set role permissions."})
        for k, v in perm_changes.items():
            try:
                circle["perms"][k] = int(v)
            except (TypeError, ValueError):
                raise field_error(k, "A valid integer is required.")
    if "pin_message_id" in body or "pin_message_text" in body:
        if my > circle["perms"]["pin_new_messages"]:
            raise ApiError(403, {"detail": "You do not have permission to pin messages."})
    changes = {k: body[k] for k in CIRCLE_FIELDS if k in body and k not in ("pin_message_id", "pin_message_text")}
    if "name" in changes and changes["name"] == circle["name"]:
        del changes["name"]
    if any(k in changes for k in ("description", "image", "circle_type", "name", "circle_moderation")) \
            or "topic" in body or "sites" in body:
        if my > circle["perms"]["change_circle_info"]:
            raise ApiError(403, {"detail": "You do not have permission to change this circle."})
    if "privacy" in changes and str(changes["privacy"]) != circle["privacy"] \
            and my > circle["perms"]["circle_privacy_change"]:
        raise ApiError(403, {"detail": "You do not have permission to change the privacy."})
    if "name" in changes and not str(changes["name"]).strip():
        raise field_error("name", "This field may not be blank.")
    if "link" in changes:
        changes["link"] = str(changes["link"] or "").strip() or circle["link"]
        if link_taken(changes["link"], circle["id"]):
            raise field_error("link", "This link name is already taken.")
    for k in ("pin_message_id", "pin_message_text"):
        if k in body:
            circle[k] = str(body[k] or "")
    for k, v in changes.items():
        circle[k] = str(v) if k in ("privacy", "description", "image", "link", "name") else v
    if "topic" in body:
        circle["topic"] = topic_ids(body["topic"])
    if "sites" in body:
        circle["sites"] = [str(s) for s in body["sites"] or []]
    return 200, circle_view(store, circle, user)


@route("DELETE", r"a/(?P<domain>[^/]+)/api/v1/groups/(?P<id>[^/]+)")
def remove_circle(store, req):
    user = own_user(store, req)
    circle = circle_of(req.groups["id"])
    if role_of(circle, user) not in (0, 10):
        raise ApiError(403, {"detail": "Only the chief admin can delete this circle."})
    delete_circle(store, circle)
    return 200, {"message": "Circle deleted"}


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/groups/(?P<id>[^/]+)/users")
def circle_users(store, req):
    """Members, by role: role=admins (executive admin, owner, admins), 30, 40, or all; name
    filters by name or number."""
    user = own_user(store, req)
    circle = circle_of(req.groups["id"])
    if user["id"] not in circle["members"] and circle["privacy"] != "1":
        raise ApiError(403, {"detail": "You are not a member of this circle."})
    role = req.arg("role")
    name = (req.arg("name") or "").strip().lower()
    out = []
    for uid in sorted(circle["members"], key=lambda u: (circle["members"][u]["role"], u)):
        m = member_view(store, circle, uid)
        if role == "admins" and m["role"] > 20:
            continue
        if role and role != "admins" and str(m["role"]) != role:
            continue
        if name and name not in m["name"].lower() and name not in m["mobile_number"]:
            continue
        out.append(m)
    return 200, page(req, out, f"a/{req.groups['domain']}/api/v1/groups/{req.groups['id']}/users")


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/groups/(?P<id>[^/]+)/hierarchy")
def circle_hierarchy(store, req):
    """Sub-circles of the circle's hierarchy at a level (below parentId when given), by name."""
    user = own_user(store, req)
    circle = circle_of(req.groups["id"])
    try:
        level = int(req.arg("level") or circle["level"] + 1)
    except ValueError:
        raise field_error("level", "A valid integer is required.")
    parent = req.arg("parentId")
    name = (req.arg("name") or "").strip().lower()
    found = [c for c in CIRCLES.values()
             if c["gensis_circle_id"] == circle["gensis_circle_id"] and c["level"] == level
             and (not parent or c["parentId"] == str(parent)) and name in c["name"].lower()]
    found.sort(key=lambda c: c["id"])
    return 200, page(req, [circle_view(store, c, user) for c in found],
                     f"a/{req.groups['domain']}/api/v1/groups/{req.groups['id']}/hierarchy")


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/hierarchy_delete")
def hierarchy_delete(store, req):
    user = own_user(store, req)
    circle = circle_of(body_of(req).get("group"))
    root = CIRCLES.get(circle["gensis_circle_id"], circle)
    if role_of(circle, user) not in (0, 10) and role_of(root, user) != 10:
        raise ApiError(403, {"detail": "You do not have permission to delete this circle."})
    delete_circle(store, circle)
    return 200, {"message": "Circle deleted"}


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/hierarchy_transfer")
def hierarchy_transfer(store, req):
    """{to_user, group}: the chief admin of every circle of the hierarchy hands it over."""
    user = own_user(store, req)
    body = body_of(req)
    circle = circle_of(body.get("group"))
    target = store.users.get(int(body.get("to_user") or 0))
    if target is None:
        raise field_error("to_user", "No such user.")
    if role_of(circle, user) != 10:
        raise ApiError(403, {"detail": "Only the chief admin can hand over the circle."})
    for c in CIRCLES.values():
        if c["gensis_circle_id"] == circle["gensis_circle_id"] and role_of(c, user) == 10:
            set_member(store, c, target, 10)
            set_member(store, c, user, 40)
            c["created_by"] = target["id"]
    return 200, circle_view(store, circle, user)


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/get_group_name")
def link_name(store, req):
    """Whether an invite link name is free: 200 when it is, 400 with the reason otherwise."""
    own_user(store, req)
    name = (req.arg("name") or "").strip()
    if not re.fullmatch(r"[A-Za-z0-9_.-]{3,50}", name):
        raise ApiError(400, {"data": "Use 3 to 50 letters, digits, dots, dashes or underscores."})
    if link_taken(name):
        raise ApiError(400, {"data": "This link name is already taken."})
    return 200, {"data": "Available"}


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/topics")
def topics(store, req):
    own_user(store, req)
    return 200, [{"id": i, "name": n, "image": "", "type": int(req.arg("type") or 1)} for i, n in TOPICS]


# --- invitations --------------------------------------------------------------------------

@route("GET", r"a/(?P<domain>[^/]+)/api/v1/group_invite")
def invitations(store, req):
    """type=received: circles I was invited to; type=sent (group, joined): whom the circle
    invited, joined or still pending."""
    user = own_user(store, req)
    kind = req.arg("type")
    out = []
    for inv in INVITES:
        if kind == "received" and inv["recipient"] == user["id"]:
            c = CIRCLES.get(inv["group"])
            if c is None:
                continue
            out.append(dict(inv, group=circle_view(store, c, user),
                            sender=member_like(store, inv["sender"])))
        elif kind == "sent" and str(inv["group"]) == str(req.arg("group")):
            joined = req.arg("joined")
            if joined is not None and str(inv["joined"]).lower() != joined.lower():
                continue
            out.append(dict(inv, recipient=member_like(store, inv["recipient"]),
                            sender=member_like(store, inv["sender"])))
    return 200, page(req, out, f"a/{req.groups['domain']}/api/v1/group_invite")


def member_like(store, uid):
    u = store.users.get(uid)
    if u is None:
        return {}
    p = u["profile"]
    return {"id": uid, "name": p.get("name") or u["username"], "mobile_number": u["username"],
            "phone": u["phone"], "user_pic": p.get("logo") or "", "logo": p.get("logo") or "",
            "jid": u["jid"]}


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/group_invite")
def invite_join(store, req):
    """[{joined, sender, recipient, group}] with profile ids (the app's meProfileId, the "q" of
    an invite link): records an invitation; joined=true from the recipient accepts it and makes
    them a member, also when they come by a member's invite link."""
    user = own_user(store, req)
    items = req.json if isinstance(req.json, list) else [body_of(req)]
    out = []
    for item in items:
        circle = circle_of(item.get("group"))
        recipient = next((u for u in store.users.values() if str(u["profile_id"]) == str(item.get("recipient"))), None)
        sender = next((u for u in store.users.values() if str(u["profile_id"]) == str(item.get("sender"))), None)
        if recipient is None or sender is None:
            raise field_error("recipient", "No such user.")
        inv = next((i for i in INVITES if i["group"] == circle["id"] and i["recipient"] == recipient["id"]), None)
        if inv is None:
            joining = item.get("joined") and user["id"] == recipient["id"]
            if user["id"] != sender["id"] and not joining or role_of(circle, sender) is None:
                raise ApiError(403, {"detail": "You are not a member of this circle."})
            inv = {"id": len(INVITES) + 1, "sender": sender["id"], "recipient": recipient["id"],
                   "group": circle["id"], "joined": False, "created": time.time()}
            INVITES.append(inv)
        if item.get("joined") and user["id"] == recipient["id"]:
            inv["joined"] = True
            if recipient["id"] not in circle["members"]:
                set_member(store, circle, recipient, 40)
        out.append(dict(inv))
    return 200, out


# --- mute and logs ------------------------------------------------------------------------

@route("POST", r"a/(?P<domain>[^/]+)/api/v1/mute_messages")
def mute(store, req):
    """{mute, mute_time, sender_id, recipient_id}: push notifications of a chat muted until
    mute_time (ms)."""
    user = own_user(store, req)
    body = body_of(req)
    if not body.get("recipient_id"):
        raise field_error("recipient_id", "This field is required.")
    MUTES[(user["id"], str(body["recipient_id"]))] = {"mute": bool(body.get("mute")),
                                                      "mute_time": body.get("mute_time")}
    return 200, {"mute": bool(body.get("mute")), "mute_time": body.get("mute_time"),
                 "recipient_id": body["recipient_id"]}


@route("POST", r"api/v1/update_logs")
def update_logs(store, req):
    """{url}: the uploaded log file of a developer's device."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    url = str(body_of(req).get("url") or "").strip()
    if not url:
        raise field_error("url", "This field may not be blank.")
    LOG_UPLOADS.append({"user": user["id"], "url": url, "time": time.time()})
    log(f"log file of user {user['id']}: {url}")
    return 200, {"message": "Log uploaded", "data": "Log uploaded", "url": url}
