"""Stand-in for the backend's account-settings routes (profile and settings area): linked e-mail
accounts (IMAP/SMTP), CalDAV calendar accounts, closing an account, helpdesk feedback (its
attachment goes through rest_upload.py), and the COVID vaccination form. Everything is kept in memory, per account.
Shapes follow the app's models (modal/EmailSettings, modal/CalendarSettings, VaccinationForm)."""

import secrets
import time
import urllib.parse

from rest_stub import route, ApiError, field_error, own_user, log, EMAIL_RE

# Mail servers of the account types the app offers (EmailSettingsInitialScreen: "Google" only).
MAIL_HOSTS = {"Google": ("imap.gmail.com", "smtp.gmail.com")}
OAUTH_PAGE = "https://accounts.google.com/o/oauth2/v2/auth"
CALDAV_SERVERS = {"Google": "https://apidata.googleusercontent.com/caldav/v2/"}

EMAIL_SETTINGS = {}     # user id -> [ResultsItem dict]
CALDAV_SETTINGS = {}    # user id -> [ResultsItem dict]
FEEDBACK = {}           # user id -> [feedback dict]
VACCINE_INFO = {}       # user id -> VaccinationForm dict
NEXT_ID = [1]


def next_id():
    NEXT_ID[0] += 1
    return NEXT_ID[0]


def body_dict(req):
    if not isinstance(req.json, dict):
        raise ApiError(400, {"message": ["Invalid data. Expected a dictionary."]})
    return req.json


def page(items):
    return {"count": len(items), "next": None, "previous": None, "results": [dict(x) for x in items]}


# --- linked e-mail accounts -------------------------------------------------------------------

@route("GET", r"a/(?P<domain>[^/]+)/api/v1/email_settings")
def email_settings_list(store, req):
    user = own_user(store, req)
    return 200, page(EMAIL_SETTINGS.get(user["id"], []))


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/email_settings")
def email_settings_add(store, req):
    """EmailSettingsRequest in; the account is linked and the answer names the provider's consent
    page (redirect_uri) that the app opens in the browser."""
    user = own_user(store, req)
    body = body_dict(req)
    username = str(body.get("username") or "").strip()
    server_type = str(body.get("server_type") or "")
    if not EMAIL_RE.match(username):
        raise ApiError(400, {"message": ["Enter a valid email address."]})
    if server_type not in MAIL_HOSTS:
        raise ApiError(400, {"message": [f"Unsupported server type '{server_type}'."]})
    items = EMAIL_SETTINGS.setdefault(user["id"], [])
    if any(x["username"] == username for x in items):
        raise ApiError(400, {"message": ["This email account is already linked."]})
    imap_host, smtp_host = MAIL_HOSTS[server_type]
    item = {"id": next_id(), "username": username, "server_type": server_type,
            "imap_host": str(body.get("imap_host") or imap_host), "imap_port": int(body.get("imap_port") or 993),
            "smtp_host": str(body.get("smtp_host") or smtp_host), "smtp_port": int(body.get("smtp_port") or 465),
            "password": "", "password1": ""}
    items.append(item)
    state = secrets.token_urlsafe(12)
    query = urllib.parse.urlencode({"login_hint": username, "state": state, "response_type": "code",
                                    "scope": "https://mail.google.com/", "access_type": "offline"})
    log(f"email account {username} linked for user {user['id']}")
    return 201, {"id": item["id"], "redirect_uri": f"{OAUTH_PAGE}?{query}"}


@route("DELETE", r"a/(?P<domain>[^/]+)/api/v1/email_settings/(?P<id>\d+)")
def email_settings_delete(store, req):
    user = own_user(store, req)
    items = EMAIL_SETTINGS.get(user["id"], [])
    for x in items:
        if x["id"] == int(req.groups["id"]):
            items.remove(x)
            return 200, {"detail": "Email settings deleted."}
    raise ApiError(404, {"detail": "Not found."})


# --- CalDAV calendar accounts -----------------------------------------------------------------

def caldav_item(user, item_id):
    for x in CALDAV_SETTINGS.get(user["id"], []):
        if x["id"] == item_id:
            return x
    raise ApiError(404, {"detail": "Not found."})


def calendars_of(item):
    """The calendars the CalDAV account holds: its primary calendar, named after the account."""
    base = item["caldav_server_url"].rstrip("/")
    return [{"calendar_name": item["username"],
             "calendar_url": f"{base}/{urllib.parse.quote(item['username'])}/events/"}]


def with_calendars(item):
    out = dict(item)
    out["calendars"] = calendars_of(item)
    return out


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/caldav_settings")
def caldav_list(store, req):
    user = own_user(store, req)
    return 200, page(CALDAV_SETTINGS.get(user["id"], []))


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/caldav_settings")
def caldav_add(store, req):
    """CalendarSettingsRequest in: the account is linked with no calendar chosen yet."""
    user = own_user(store, req)
    body = body_dict(req)
    username = str(body.get("username") or "").strip()
    caldav_type = str(body.get("caldav_type") or "Google")
    if not EMAIL_RE.match(username):
        raise ApiError(400, {"message": ["Enter a valid email address."]})
    item = {"id": next_id(), "username": username, "caldav_type": caldav_type,
            "caldav_server_url": str(body.get("caldav_server_url") or CALDAV_SERVERS.get(caldav_type, "")),
            "selected_calendar_url": "", "password": "", "password1": ""}
    CALDAV_SETTINGS.setdefault(user["id"], []).append(item)
    return 201, {"id": item["id"], "redirect_uri": item["caldav_server_url"]}


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/caldav_settings/(?P<id>\d+)")
def caldav_get(store, req):
    user = own_user(store, req)
    return 200, with_calendars(caldav_item(user, int(req.groups["id"])))


@route("PUT", r"a/(?P<domain>[^/]+)/api/v1/caldav_settings/(?P<id>\d+)")
def caldav_put(store, req):
    user = own_user(store, req)
    item = caldav_item(user, int(req.groups["id"]))
    body = body_dict(req)
    url = body.get("selected_calendar_url")
    if url is not None and url != "" and url not in [c["calendar_url"] for c in calendars_of(item)]:
        raise ApiError(400, {"message": ["This calendar is not in the account."]})
    for k in ("selected_calendar_url", "caldav_type", "caldav_server_url", "username"):
        if body.get(k) is not None:
            item[k] = str(body[k])
    return 200, with_calendars(item)


@route("DELETE", r"a/(?P<domain>[^/]+)/api/v1/caldav_settings/(?P<id>\d+)")
def caldav_delete(store, req):
    user = own_user(store, req)
    item = caldav_item(user, int(req.groups["id"]))
    CALDAV_SETTINGS[user["id"]].remove(item)
    return 200, {"detail": "Calendar settings deleted."}


# --- closing the account ----------------------------------------------------------------------

@route("POST", r"a/(?P<domain>[^/]+)/api/v1/user/close")
def close_account(store, req):
    """{email, cancelText}: the account is closed; its token and number no longer sign in."""
    user = own_user(store, req)
    body = body_dict(req)
    email = str(body.get("email") or "").strip()
    reason = str(body.get("cancelText") or "").strip()
    if not EMAIL_RE.match(email):
        raise ApiError(400, {"message": ["Enter a valid email address."]})
    if not reason:
        raise ApiError(400, {"message": ["Tell us why you are leaving."]})
    known = user["profile"].get("email")
    if known and known.lower() != email.lower():
        raise ApiError(400, {"message": ["This email is not the one on your account."]})
    user["closed"] = {"email": email, "reason": reason, "at": int(time.time())}
    log(f"account {user['id']} closed: {reason}")
    return 200, {"detail": "Your account has been closed. We have sent a confirmation to " + email + "."}


# --- helpdesk feedback ------------------------------------------------------------------------

@route("POST", r"api/v1/feedback")
def feedback_post(store, req):
    """{name?, phone, email, topic, message, url?}: stored for the account; answers {"data"}."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    body = body_dict(req)
    message = str(body.get("message") or "").strip()
    if not message:
        raise ApiError(400, {"data": "Please write your message."})
    email = str(body.get("email") or "").strip()
    if email and not EMAIL_RE.match(email):
        raise ApiError(400, {"data": "Enter a valid email address."})
    item = {"id": next_id(), "name": body.get("name") or user["profile"].get("name", ""),
            "phone": str(body.get("phone") or ""), "email": email, "topic": str(body.get("topic") or ""),
            "message": message, "url": str(body.get("url") or "")}
    FEEDBACK.setdefault(user["id"], []).append(item)
    return 201, {"data": f"Thank you, your feedback #{item['id']} has reached the helpdesk."}


@route("GET", r"api/v1/feedback")
def feedback_list(store, req):
    user = store.user_from_auth(req.headers.get("Authorization"))
    return 200, page(FEEDBACK.get(user["id"], []))


# --- COVID vaccination form -------------------------------------------------------------------

@route("POST", r"api/v1/user_vaccine_info")
def vaccine_info(store, req):
    """VaccinationForm in; the profile records the registration (vaccine_registration)."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    body = body_dict(req)
    for k in ("full_name", "vaccine_name", "vaccine_dose"):
        if not str(body.get(k) or "").strip():
            raise ApiError(400, {"detail": f"{k.replace('_', ' ').capitalize()} is required."})
    email = str(body.get("email") or "").strip()
    if email and not EMAIL_RE.match(email):
        raise ApiError(400, {"detail": "Enter a valid email address."})
    form = {k: body.get(k) for k in ("email", "full_name", "vaccine_name", "vaccine_dose", "address",
                                     "attachments", "vaccine_registration")}
    VACCINE_INFO[user["id"]] = form
    user["profile"]["vaccine_registration"] = True
    return 201, {"detail": "Your vaccination details have been submitted.", **form}


@route("GET", r"api/v1/user_vaccine_info")
def vaccine_info_get(store, req):
    user = store.user_from_auth(req.headers.get("Authorization"))
    if user["id"] not in VACCINE_INFO:
        raise ApiError(404, {"detail": "Not found."})
    return 200, VACCINE_INFO[user["id"]]
