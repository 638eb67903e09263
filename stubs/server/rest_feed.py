"""Stands in for the backend's Buzz routes: the feed (paged, with the new-posts check), one user's
posts, posts (create, edit, delete, share), likes and dislikes, hide and report, comments, the
post by id, and My Buzz (analytics and the image/video albums). In memory, computed from what the
app sent. Who sees a post: its author, and everyone when its privacy ("posttype") is "public";
posts for "connections" / "Connections connections" are shown to their author only. A block
between the author and the viewer (rest_connect.py) hides the author's posts from the viewer.
A post names its author and viewer by profile id in "actor"/"connected", with their connection
("conn_id", "status", "connected_status"), as the post menu sends them to the connection routes."""

import datetime
import math
import time

import rest_connect
from rest_stub import route, ApiError, field_error, own_user, log

POSTS = {}          # id -> post (a post or a share of one)
COMMENTS = {}       # post id -> [comment]
NEXT = {"post": 1, "comment": 1}
PUBLIC = "public"
VIDEO_ENDINGS = (".mp4", ".m3u8", ".mov", ".3gp", ".webm", ".mkv")


def iso(ts):
    return datetime.datetime.fromtimestamp(ts, datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.%fZ")


def media_type(url):
    """text, image or video, from the media URL the app sent."""
    if not url:
        return "text"
    low = url.lower().split("?")[0]
    if low.endswith(VIDEO_ENDINGS) or "youtube.com" in low or "youtu.be" in low:
        return "video"
    return "image"


def user_name(user):
    p = user["profile"]
    return p.get("name") or f"{p.get('first_name', '')} {p.get('last_name', '')}".strip() or user["username"]


def visible(post, viewer):
    if post["deleted"]:
        return False
    if viewer["id"] in post["hidden_by"] or viewer["id"] in post["abuse_by"]:
        return False
    if post["author"] == viewer["id"]:
        return True
    c = rest_connect.between(post["author_pid"], viewer["profile_id"])
    return post["posttype"] == PUBLIC and not (c is not None and c["status"] == 4)


def render(store, post, viewer):
    """A post as modal/viewFeeds/FeedsItem reads it. A share shows the original inside it: the
    original's author, text and media, with the sharer as createdbyId/sharedby and the sharer's
    comment as sharedtext."""
    author = store.users[post["author"]]
    shown = POSTS[post["shared_of"]] if post["shared_of"] else post
    origin = store.users[shown["author"]]
    comments = [c for c in COMMENTS.get(post["id"], [])]
    conn = rest_connect.between(viewer["profile_id"], author["profile_id"])
    status = conn["status"] if conn else 0
    item = {
        "id": post["id"], "feeds": post["id"], "createdbyId": author["id"],
        "actor": viewer["profile_id"], "connected": author["profile_id"],
        "conn_id": str(conn["id"]) if conn else "0", "connected_id": str(conn["id"]) if conn else "0",
        "status": str(status),
        "connected_status": "1" if status == 1 and conn["connected"] == viewer["profile_id"] else "0",
        "is_connected": status == 2,
        "createdby": user_name(origin), "profilepic": origin["profile"].get("logo") or "",
        "profession": origin["profile"].get("profession") or "",
        "user_profile": origin["profile"].get("user_profile") or "",
        "text": shown["text"], "url": shown["url"], "thumbnail": shown["url"],
        "feedtype": shown["feedtype"], "preview_url": shown["preview_url"],
        "created": iso(post["created"]), "posttype": post["posttype"],
        "likes": len(post["likes"]), "dislikes": len(post["dislikes"]),
        "user_like": viewer["id"] in post["likes"], "user_dislike": viewer["id"] in post["dislikes"],
        "user_hide": viewer["id"] in post["hidden_by"], "user_abuse": viewer["id"] in post["abuse_by"],
        "hidden": False, "comments_count": len(comments), "is_deleted": post["deleted"],
        "is_shared": bool(post["shared_of"]), "shared_id": post["shared_of"] or 0,
    }
    if post["shared_of"]:
        item.update({"sharedtext": post["sharedtext"], "sharedby": user_name(author),
                     "sharedcreatedbyId": str(origin["id"]),
                     "sharedprofilepic": author["profile"].get("logo") or "",
                     "sharedprofession": author["profile"].get("profession") or ""})
    else:
        item.update({"sharedcreatedbyId": "", "sharedby": "", "sharedprofilepic": ""})
    return item


def post_for(viewer, feed_id):
    try:
        post = POSTS.get(int(feed_id))
    except (TypeError, ValueError):
        post = None
    if post is None or not visible(post, viewer):
        raise ApiError(404, {"detail": "Not found."})
    return post


def page_of(req, rows, default_size=10):
    """DRF page-number pagination: count, absolute next/previous, results; a page past the last
    is a 404 "Invalid page."."""
    try:
        page = int(req.arg("page") or 1)
        size = int(req.arg("page_size") or default_size)
    except ValueError:
        raise ApiError(404, {"detail": "Invalid page."})
    size = max(1, size)
    last = max(1, math.ceil(len(rows) / size))
    if page < 1 or page > last:
        raise ApiError(404, {"detail": "Invalid page."})
    path = req.base_url() + "/" + req.path if hasattr(req, "path") else None

    def link(n):
        if path is None:
            return None
        q = {k: v[0] for k, v in req.query.items()}
        q["page"] = str(n)
        return path + "?" + "&".join(f"{k}={v}" for k, v in q.items())
    return {"count": len(rows), "next": link(page + 1) if page < last else None,
            "previous": link(page - 1) if page > 1 else None,
            "results": rows[(page - 1) * size: page * size]}


def newest_first(posts):
    return sorted(posts, key=lambda p: p["id"], reverse=True)


@route("POST", r"a/(?P<domain>[^/]+)/api/v2/feed")
def create_post(store, req):
    """Api.postFeed (CreatePostWorker): {created_by, url, text, preview_url?, group, posttype}."""
    user = own_user(store, req)
    body = req.json or {}
    text = (body.get("text") or "").strip()
    url = body.get("url") or ""
    if not text and not url:
        raise field_error("text", "A post needs text or media.")
    posttype = body.get("posttype") or PUBLIC
    post = new_post(user, text, url, posttype, body.get("preview_url"))
    log(f"post {post['id']} by account {user['id']} ({post['feedtype']}, {posttype})")
    return 201, {"id": post["id"], "text": text, "url": url, "created_by": str(user["id"]),
                 "createdby": user_name(user), "profilepic": user["profile"].get("logo") or "",
                 "group": None}


def new_post(user, text, url, posttype, preview_url=None, shared_of=None, sharedtext=None):
    pid = NEXT["post"]
    NEXT["post"] += 1
    post = {"id": pid, "author": user["id"], "author_pid": user["profile_id"], "text": text, "url": url, "feedtype": media_type(url),
            "posttype": posttype, "preview_url": preview_url, "created": time.time(),
            "likes": set(), "dislikes": set(), "hidden_by": set(), "abuse_by": set(),
            "deleted": False, "shared_of": shared_of, "sharedtext": sharedtext}
    POSTS[pid] = post
    return post


@route("GET", r"a/(?P<domain>[^/]+)/api/v2/feed")
def feed_list(store, req):
    """FeedApi.getFeeds (page, page_size) and checkForNewPosts (after=<epoch s>, type=DELTA):
    what the viewer may see, newest first."""
    user = own_user(store, req)
    rows = [p for p in newest_first(POSTS.values()) if visible(p, user)]
    if req.arg("feed_type") == "Self":
        rows = [p for p in rows if p["author"] == user["id"]]
    if req.arg("type") == "DELTA":
        after = float(req.arg("after") or 0)
        rows = [p for p in rows if p["created"] >= after]
    req.path = f"a/{req.groups['domain']}/api/v2/feed/"
    out = page_of(req, rows)
    out["results"] = [render(store, p, user) for p in out["results"]]
    return 200, out


@route("GET", r"a/(?P<domain>[^/]+)/api/v2/feed/(?P<user_id>[^/]+)/posts")
def user_posts(store, req):
    """FeedApi.getSelectedUserFeeds: one user's posts and shares that the viewer may see."""
    viewer = own_user(store, req)
    try:
        uid = int(req.groups["user_id"])
    except ValueError:
        raise ApiError(404, {"detail": "Not found."})
    rows = [p for p in newest_first(POSTS.values()) if p["author"] == uid and visible(p, viewer)]
    req.path = f"a/{req.groups['domain']}/api/v2/feed/{uid}/posts/"
    out = page_of(req, rows)
    out["results"] = [render(store, p, viewer) for p in out["results"]]
    return 200, out


@route("GET", r"a/(?P<domain>[^/]+)/api/v2/feed/(?P<feed>\d+)")
def feed_by_id(store, req):
    user = own_user(store, req)
    return 200, render(store, post_for(user, req.groups["feed"]), user)


@route("PUT", r"a/(?P<domain>[^/]+)/api/v2/feed/(?P<feed>\d+)")
def edit_post(store, req):
    """FeedApi.editFeed: the whole FeedsItem; its text (its sharedtext for a share) is kept."""
    user = own_user(store, req)
    post = post_for(user, req.groups["feed"])
    if post["author"] != user["id"]:
        raise ApiError(403, {"detail": "You do not have permission to perform this action."})
    body = req.json or {}
    if post["shared_of"]:
        post["sharedtext"] = body.get("sharedtext") or ""
    else:
        text = (body.get("text") or "").strip()
        if not text and not post["url"]:
            raise field_error("text", "A post needs text or media.")
        post["text"] = text
    return 200, render(store, post, user)


@route("DELETE", r"a/(?P<domain>[^/]+)/api/v2/feed/(?P<feed>\d+)")
def delete_post(store, req):
    user = own_user(store, req)
    post = post_for(user, req.groups["feed"])
    if post["author"] != user["id"]:
        raise ApiError(403, {"detail": "You do not have permission to perform this action."})
    post["deleted"] = True
    return 200, render(store, post, user)


@route("POST", r"a/(?P<domain>[^/]+)/api/v2/feed/(?P<feed>\d+)/(?P<action>hide|abuse)")
def manipulate(store, req):
    """FeedApi.manipulateFeed: {hide: bool} or {abuse: bool}; a hidden or reported post leaves
    the viewer's feed."""
    user = own_user(store, req)
    post = POSTS.get(int(req.groups["feed"]))
    if post is None or post["deleted"]:
        raise ApiError(404, {"detail": "Not found."})
    action = req.groups["action"]
    on = bool((req.json or {}).get(action))
    marks = post["hidden_by"] if action == "hide" else post["abuse_by"]
    (marks.add if on else marks.discard)(user["id"])
    log(f"post {post['id']}: {action}={on} by account {user['id']}")
    return 200, render(store, post, user)


def set_reaction(post, uid, like=None, dislike=None):
    if like is not None:
        (post["likes"].add if like else post["likes"].discard)(uid)
        if like:
            post["dislikes"].discard(uid)
    if dislike is not None:
        (post["dislikes"].add if dislike else post["dislikes"].discard)(uid)
        if dislike:
            post["likes"].discard(uid)


@route("POST", r"a/(?P<domain>[^/]+)/api/v3/feed/(?P<feed>\d+)/(?P<kind>like|dislike)")
def like_or_dislike(store, req):
    """FeedApi.likeOrDislikeFeed: {like: bool} or {dislike: bool} -> LikeDislikeResponse."""
    user = own_user(store, req)
    post = post_for(user, req.groups["feed"])
    value = bool((req.json or {}).get(req.groups["kind"]))
    set_reaction(post, user["id"], **{req.groups["kind"]: value})
    return 200, {"feeds": post["id"], "likes": len(post["likes"]), "dislikes": len(post["dislikes"]),
                 "user_like": user["id"] in post["likes"], "user_dislike": user["id"] in post["dislikes"]}


@route("PUT", r"a/(?P<domain>[^/]+)/api/v1/viewfeeds/(?P<feed>\d+)")
def viewfeeds(store, req):
    """Api.manipulateFeed (comment screen): the whole FeedsItem with user_like/user_dislike set."""
    user = own_user(store, req)
    post = post_for(user, req.groups["feed"])
    body = req.json or {}
    set_reaction(post, user["id"], like=bool(body.get("user_like")))
    set_reaction(post, user["id"], dislike=bool(body.get("user_dislike")))
    return 200, render(store, post, user)


@route("POST", r"a/(?P<domain>[^/]+)/api/v2/share")
def share(store, req):
    """{feeds: <post id>, sharedtext}: a new post that shows the shared one (a share of a share
    shows the original)."""
    user = own_user(store, req)
    body = req.json or {}
    original = post_for(user, body.get("feeds"))
    if original["shared_of"]:
        original = POSTS[original["shared_of"]]
    post = new_post(user, "", "", body.get("posttype") or "connections",
                    shared_of=original["id"], sharedtext=(body.get("sharedtext") or "").strip())
    log(f"post {post['id']}: account {user['id']} shared post {original['id']}")
    return 201, render(store, post, user)


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/comments")
def post_comment(store, req):
    """{feed, text} -> Comment {id, name, profilepic, created, text, user}."""
    user = own_user(store, req)
    body = req.json or {}
    post = post_for(user, body.get("feed"))
    text = (body.get("text") or "").strip()
    if not text:
        raise field_error("text", "This field may not be blank.")
    cid = NEXT["comment"]
    NEXT["comment"] += 1
    comment = {"id": cid, "name": user_name(user), "profilepic": user["profile"].get("logo") or "",
               "created": iso(time.time()), "text": text, "user": user["id"]}
    COMMENTS.setdefault(post["id"], []).append(comment)
    return 201, comment


@route("GET", r"a/(?P<domain>[^/]+)/api/v2/comments")
def comments(store, req):
    """?feed&page&page_size, newest first."""
    user = own_user(store, req)
    post = post_for(user, req.arg("feed"))
    rows = sorted(COMMENTS.get(post["id"], []), key=lambda c: c["id"], reverse=True)
    req.path = f"a/{req.groups['domain']}/api/v2/comments/"
    return 200, page_of(req, rows)


@route("GET", r"a/(?P<domain>[^/]+)/api/v2/feed_album")
def feed_album(store, req):
    """Without type: ProfileAnalytics {connections_count, feed_count}. With type=images|videos:
    a page of the user's own media posts [{id, thumbnail, url}]."""
    user = own_user(store, req)
    mine = [p for p in newest_first(POSTS.values())
            if p["author"] == user["id"] and not p["deleted"]]
    kind = req.arg("type")
    if not kind:
        return 200, {"connections_count": int(user["profile"].get("connection") or 0),
                     "feed_count": len(mine)}
    want = {"images": "image", "videos": "video"}.get(kind)
    rows = [{"id": p["id"], "thumbnail": p["url"], "url": p["url"]}
            for p in mine if not p["shared_of"] and p["feedtype"] == want]
    req.path = f"a/{req.groups['domain']}/api/v2/feed_album/"
    return 200, page_of(req, rows)
