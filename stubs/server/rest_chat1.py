"""Chat screens, part 1 (jobs 5.6, 5.9, 5.11): the REST stand-in's routes for message actions
(like, dislike, forward, reply counts), abuse reports on messages, and the public profile page
that a link typed into a chat points at (the app's link preview fetches it with Jsoup).

Discover, search and join of public circles go through GET/PUT groups, which rest_circles.py serves.
"""
import html

from rest_stub import route, ApiError, own_user, Raw, log

ACTIONS = {}    # message id -> {"like": set(user ids), "dislike": set(user ids), "forward": n, "reply": n}
REPORTS = []    # {"user": id, "message_id": str}


def counts(message_id):
    a = ACTIONS.get(message_id, {})
    return {"message_id": message_id, "like": len(a.get("like", ())), "dislike": len(a.get("dislike", ())),
            "forward": a.get("forward", 0), "reply": a.get("reply", 0)}


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/messages")
def message_action(store, req):
    """postingMessageActionsToServer: {message_id, action}. Like and dislike are one per user and
    exclude each other (a second like takes it back); forward and reply count up."""
    user = own_user(store, req)
    body = req.json or {}
    mid, action = str(body.get("message_id") or ""), body.get("action")
    if not mid or action not in ("like", "dislike", "forward", "reply"):
        raise ApiError(400, {"message": ["message_id and action (like, dislike, forward or reply) are required."]})
    a = ACTIONS.setdefault(mid, {"like": set(), "dislike": set(), "forward": 0, "reply": 0})
    if action in ("like", "dislike"):
        other = "dislike" if action == "like" else "like"
        a[other].discard(user["id"])
        if user["id"] in a[action]:
            a[action].discard(user["id"])
        else:
            a[action].add(user["id"])
    else:
        a[action] += 1
    log(f"message {mid}: {action} by {user['id']} -> {counts(mid)}")
    return 200, {"success": True, **counts(mid)}


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/get_messages")
def message_counts(store, req):
    """getMessages: {message_id: [ids]} -> results[]{message_id, like, dislike, forward, reply}."""
    own_user(store, req)
    ids = (req.json or {}).get("message_id") or []
    return 200, {"results": [counts(str(i)) for i in ids]}


@route("POST", r"a/(?P<domain>[^/]+)/api/v2/msg/abuse")
def report_messages(store, req):
    """reportMessageActionsToServer: {message_ids: [...]}; {domain} is the reporter's jid."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    ids = (req.json or {}).get("message_ids") or []
    if not ids:
        raise ApiError(400, {"message": ["message_ids is required."]})
    for i in ids:
        REPORTS.append({"user": user["id"], "message_id": str(i)})
    log(f"account {user['id']} reported messages {ids}")
    return 200, {"message": f"{len(ids)} message(s) reported", "message_ids": ids}


@route("GET", r"u/(?P<username>[^/]+)")
def profile_page(store, req):
    """A member's public page with Open Graph tags: name, profession and about text."""
    for user in store.users.values():
        if user["username"] == req.groups["username"]:
            p = user["profile"]
            title = html.escape(p.get("name") or user["username"])
            desc = html.escape(p.get("about_me") or p.get("profession") or f"{title} on chatnet")
            page = (f"<!DOCTYPE html><html><head><title>{title}</title>"
                    f"<meta property=\"og:title\" content=\"{title}\">"
                    f"<meta property=\"og:description\" content=\"{desc}\">"
                    f"<meta property=\"og:type\" content=\"profile\">"
                    f"</head><body><h1>{title}</h1><p>{desc}</p></body></html>")
            return 200, Raw(page.encode(), "text/html; charset=utf-8")
    raise ApiError(404, {"detail": "Not found."})
