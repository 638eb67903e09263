#!/usr/bin/env python3
# REST stand-in for this project (go.socialchains.app): the app's REST backend cannot be had on
# this machine, so this small HTTPS server answers the routes the app calls, doing the real work in
# memory. Standard library only. Started and stopped by stubs/start.sh (log: server/run/rest.log).
#
# Conventions (../shared/notes/api.md section 4): JSON bodies, DRF-style error bodies
# ({"non_field_errors": [...]}, {"detail": ...}, {"<field>": [...]}), "Authorization: JWT <token>",
# {domain} in a path = the numeric user id, every route accepted with or without trailing slash.

import argparse
import base64
import hashlib
import hmac
import importlib
import json
import os
import re
import secrets
import ssl
import sys
import threading
import time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

# --- settings -------------------------------------------------------------------------------

# The XMPP domain the app logs in to (chat/server/ConnectToXmpp: serviceName). The token's "jid"
# claim and the login answer's "jid" carry <cc+phone>@XMPP_DOMAIN. Change with --xmpp-domain.
XMPP_DOMAIN = "msg.chat-server.example"
TOKEN_LIFETIME = 30 * 24 * 3600      # seconds; the app has no token refresh
CODE_LIFETIME = 10 * 60              # seconds a sign-in / phone-change code stays valid
CODE_MAX_TRIES = 5                   # wrong tries before a code is dropped

# What the update check (POST api/v1/deviceinfo/) reports: the app is 34.4 (BuildConfig).
APP_INFO = {"name": "android", "current_version": "34.4", "last_compulsory_version": "34.4",
            "download_path": "https://go.exampleapp.example/download/chatnet.apk"}

# Links for GET api/v1/lang/ (the same documents TermsAndPrivacyScreen names).
LANG_LINKS = [{"id": 1, "language": "en",
               "terms_conditions_url": "https://files.example/doc/Terms-of-Service.pdf",
               "privacy_policy_url": "https://files.example/doc/Privacy-Policy.pdf",
               "eula_url": "https://site.example/end-user-licence-agreement",
               "video_url": "https://files.example/doc/walkthrough.mp4"}]


def log(*parts):
    print(time.strftime("%Y-%m-%d %H:%M:%S"), *parts, flush=True)


# --- JWT (HS256) ----------------------------------------------------------------------------

def b64url(data: bytes) -> str:
    return base64.urlsafe_b64encode(data).rstrip(b"=").decode()


def b64url_decode(text: str) -> bytes:
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def load_jwt_key(path):
    """jwt.key is a JWK ({"kty": "oct", "k": <base64url secret>}), the form ejabberd's jwt_key
    option reads, so both servers share one file."""
    with open(path) as f:
        jwk = json.load(f)
    if jwk.get("kty") != "oct" or not jwk.get("k"):
        raise SystemExit(f"{path}: expected a JWK with kty=oct and k")
    return b64url_decode(jwk["k"])


class Tokens:
    def __init__(self, key: bytes):
        self.key = key

    def issue(self, claims: dict) -> str:
        header = b64url(json.dumps({"alg": "HS256", "typ": "JWT"}, separators=(",", ":")).encode())
        payload = b64url(json.dumps(claims, separators=(",", ":")).encode())
        sig = hmac.new(self.key, f"{header}.{payload}".encode(), hashlib.sha256).digest()
        return f"{header}.{payload}.{b64url(sig)}"

    def check(self, token: str):
        """Claims of a valid token, or an error text (the djangorestframework-jwt wording)."""
        try:
            header, payload, sig = token.split(".")
            if json.loads(b64url_decode(header)).get("alg") != "HS256":
                return None, "Error decoding signature."
            want = hmac.new(self.key, f"{header}.{payload}".encode(), hashlib.sha256).digest()
            if not hmac.compare_digest(want, b64url_decode(sig)):
                return None, "Error decoding signature."
            claims = json.loads(b64url_decode(payload))
        except (ValueError, TypeError):
            return None, "Error decoding signature."
        if claims.get("exp", 0) < time.time():
            return None, "Signature has expired."
        return claims, None


# --- state ----------------------------------------------------------------------------------

class ApiError(Exception):
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body


def field_error(field, text, status=400):
    return ApiError(status, {field: [text]})


def profile_defaults(user):
    """GET users/me in the shape of modal/loggedInUserData/LoggedInUserResponse (kyc non-null,
    coins numeric, message = CardMessage)."""
    return {
        "id": user["profile_id"], "user": user["id"], "phone": user["phone"],
        "name": "", "first_name": "", "last_name": "", "email": "", "email_verified": False,
        "user_profile": "phoneVerified", "user_type": user.get("user_type") or "",
        "profession": "", "about_me": "", "address": "", "address1": "", "city": "", "state": "",
        "postcode": "", "country_iso2": "", "country_iso3": "", "country_iso_code": "",
        "date_of_birth": "", "logo": "", "photo_id": "", "attachment": "", "aadhar": "",
        "income": "", "skillset": "", "experience": "", "feedback": "", "relationship_status": "",
        "iam_looking_for": "", "political_interests": "", "user_status": "", "device": "",
        "invite_id": "", "blockchain_token": "", "coins": "0", "referral_code": user["id"],
        "education": [], "capital_education": [], "sports": [], "capital_sports": [],
        "interests": [], "capital_interests": [], "connections": [], "apps_info": [dict(APP_INFO)],
        "connection": 0, "contacts_count": 0, "notifications_count": 0, "attempts": 0,
        "is_business": False, "is_admin": False, "is_marketing_admin": False,
        "is_sales_admin": False, "is_apps_admin": False, "is_user": True, "is_subscribed": False,
        "interest_profile": False, "profile_details": False, "account_details": False,
        "monetize": False, "mail_configured": False, "invitee": bool(user.get("invite_token")),
        "address_verified": False, "selfie": False, "scanned": False, "kyc_message": False,
        "vaccine_registration": False, "last_login": "",
        "message": {"IOS": "", "Android": "", "Web": ""},
        "kyc": {"id_verified": False, "phone_verified": True, "manual_verify": False,
                "id_laminated": False, "scan_attempts": 0, "id_matched": False,
                "id_match_attempts": 0, "country_code": user["country_code"]},
    }


# Fields of users/me that only the server sets (a PUT of a whole LoggedInUserResponse echoes them).
PROFILE_READ_ONLY = {"id", "user", "phone", "kyc", "last_login", "coins", "referral_code",
                     "connection", "connections", "contacts_count", "notifications_count",
                     "message", "apps_info", "email_verified", "attempts", "kyc_message",
                     "is_admin", "is_marketing_admin", "is_sales_admin", "is_apps_admin"}

SETTINGS_INT = ["visible_phone_to_others", "visible_email_to_others", "visible_profile_to_others",
                "visible_interest_to_others", "visible_profession_to_others",
                "visible_lastname_to_others", "feeds_type_display"]
SETTINGS_BOOL = ["opted_out_of_mailing_list", "added_to_mailing_list"]
SETTINGS_STR = ["keywords", "email_signature", "mobile_access_code", "preferred_language"]

PROFILE_SAVED = "Profile updated"   # res/values strings: basicSuccessApiMsg

EMAIL_RE = re.compile(r"^[^@\s]+@[^@\s]+\.[^@\s]+$")


class Store:
    """Everything in memory, behind one lock."""

    def __init__(self, tokens: Tokens, xmpp_domain: str):
        self.lock = threading.Lock()
        self.tokens = tokens
        self.xmpp_domain = xmpp_domain
        self.users = {}          # user id -> user dict
        self.by_phone = {}       # (cc, phone) -> user id
        self.codes = {}          # (cc, phone) -> {code, expires, tries, purpose, user_id}
        self.devices = {}        # deviceId -> last DeviceInfoRequest
        self.maintenance = {"maintenance": False, "message": ""}
        self.next_user_id = 1
        self.next_profile_id = 501   # profile ids differ from user ids, as on the real server

    # phone numbers -----------------------------------------------------------------------
    @staticmethod
    def phone_key(body):
        if not isinstance(body, dict):
            raise ApiError(400, {"non_field_errors": ["Invalid data. Expected a dictionary."]})
        errors = {}
        cc = re.sub(r"[\s+\-]", "", str(body.get("country_code") or ""))
        phone = re.sub(r"[\s\-()]", "", str(body.get("phone") or ""))
        if not cc:
            errors["country_code"] = ["This field is required."]
        elif not cc.isdigit() or len(cc) > 4:
            errors["country_code"] = ["Enter a valid country code."]
        if not phone:
            errors["phone"] = ["This field is required."]
        elif not phone.isdigit() or not 4 <= len(phone) <= 15:
            errors["phone"] = ["Enter a valid phone number."]
        if errors:
            raise ApiError(400, errors)
        return cc, phone

    def send_code(self, key, purpose, user_id=None, app_hash=None):
        code = f"{secrets.randbelow(10 ** 6):06d}"
        self.codes[key] = {"code": code, "expires": time.time() + CODE_LIFETIME, "tries": 0,
                           "purpose": purpose, "user_id": user_id}
        # Stands in for the SMS gateway: the code goes to the log instead of a phone.
        log(f"SMS to +{key[0]} {key[1]}: {code} is your chatnet code ({purpose})"
            + (f" {app_hash}" if app_hash else ""))

    def take_code(self, key, otp, purpose):
        """Checks and consumes a code; raises the 400 the app shows on the code screen."""
        otp = str(otp or "").strip()
        if not otp:
            raise field_error("otp", "This field is required.")
        entry = self.codes.get(key)
        if entry is None or entry["purpose"] != purpose:
            raise ApiError(400, {"non_field_errors": ["No code was sent to this number. Please request a new one."]})
        if entry["expires"] < time.time():
            del self.codes[key]
            raise ApiError(400, {"non_field_errors": ["This code has expired. Please request a new one."]})
        if not hmac.compare_digest(entry["code"], otp):
            entry["tries"] += 1
            if entry["tries"] >= CODE_MAX_TRIES:
                del self.codes[key]
                raise ApiError(400, {"non_field_errors": ["Too many wrong codes. Please request a new one."]})
            raise ApiError(400, {"non_field_errors": ["Invalid OTP. Please enter the correct code."]})
        del self.codes[key]
        return entry

    # accounts ----------------------------------------------------------------------------
    def create_user(self, cc, phone, body):
        uid = self.next_user_id
        self.next_user_id += 1
        user = {"id": uid, "profile_id": self.next_profile_id, "country_code": cc,
                "phone": phone, "jid": f"{cc}{phone}@{self.xmpp_domain}",
                "username": f"{cc}{phone}", "user_type": body.get("user_type"),
                "invite_token": body.get("invite_token"), "created": time.time(),
                "last_login_ms": 0, "second_last_login_ms": 0}
        self.next_profile_id += 1
        user["profile"] = profile_defaults(user)
        user["settings"] = {"id": str(uid), "keywords": "", "email_signature": "",
                            "mobile_access_code": "", "preferred_language": "en",
                            "opted_out_of_mailing_list": False, "added_to_mailing_list": False,
                            **{k: 1 for k in SETTINGS_INT}}
        self.users[uid] = user
        self.by_phone[(cc, phone)] = uid
        log(f"account {uid} created for +{cc} {phone} (jid {user['jid']})")
        return user

    def token_for(self, user):
        now = int(time.time())
        return self.tokens.issue({"jid": user["jid"], "user_id": user["id"],
                                  "username": user["username"], "iat": now, "orig_iat": now,
                                  "exp": now + TOKEN_LIFETIME})

    def user_from_auth(self, header, required=True):
        """The user of "Authorization: JWT <token>"; None when optional and absent."""
        if not header:
            if required:
                raise ApiError(401, {"detail": "Authentication credentials were not provided."})
            return None
        scheme, _, token = header.strip().partition(" ")
        if scheme != "JWT" or not token.strip():
            raise ApiError(401, {"detail": "Invalid Authorization header. Expected 'JWT <token>'."})
        claims, error = self.tokens.check(token.strip())
        if error:
            raise ApiError(403, {"detail": error})
        user = self.users.get(claims.get("user_id"))
        if user is None or user["jid"] != claims.get("jid"):
            raise ApiError(403, {"detail": "User account not found."})
        if user.get("closed"):  # POST user/close (rest_settings.py)
            raise ApiError(403, {"detail": "This account has been closed."})
        return user


# --- routes ---------------------------------------------------------------------------------
# Each handler gets (store, request) and returns (status, body). request: method, path groups,
# json body, raw body, query, headers. Auth is checked inside the handlers that need it. body is
# JSON, or a Raw for other content. Each area's routes live in server/rest_<area>.py, which does
# `from rest_stub import route, ...` and is loaded at start (load_areas).

ROUTES = []


def route(method, pattern):
    regex = re.compile("^" + pattern + "$")

    def wrap(fn):
        ROUTES.append((method, regex, fn))
        return fn
    return wrap


def own_user(store, req):
    """Authenticated user whose id is the {domain} of the path."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    if req.groups["domain"] not in (str(user["id"]), user["username"]):
        raise ApiError(403, {"detail": "You do not have permission to perform this action."})
    return user


@route("POST", r"api/v1/login")
def login(store, req):
    """Sign-in: {phone, country_code, user_type?, invite_token?, app_hash?}. Creates the account
    if the number is new and 'texts' a six-digit code (printed to the log)."""
    body = req.json or {}
    key = store.phone_key(body)
    uid = store.by_phone.get(key)
    new = uid is None
    user = store.create_user(*key, body) if new else store.users[uid]
    store.send_code(key, "login", user["id"], body.get("app_hash"))
    return 200, {"message": f"OTP sent to +{key[0]}{key[1]}", "is_new_user": new}


@route("POST", r"api/v1/login_otp")
def login_otp(store, req):
    """Verify the sign-in code: {phone, country_code, otp} -> token, jid, user_id, domains ..."""
    body = req.json or {}
    key = store.phone_key(body)
    uid = store.by_phone.get(key)
    if uid is None:
        raise ApiError(400, {"non_field_errors": ["No account with this phone number. Please sign in first."]})
    store.take_code(key, body.get("otp"), "login")
    user = store.users[uid]
    now_ms = int(time.time() * 1000)
    user["second_last_login_ms"], user["last_login_ms"] = user["last_login_ms"], now_ms
    user["profile"]["last_login"] = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())
    profile = user["profile"]
    log(f"account {uid} signed in")
    return 200, {
        "token": store.token_for(user),
        "jid": user["jid"],
        "user_id": user["id"],
        "domain": str(user["id"]),
        "domains": [{"domain": str(user["id"]),
                     "user": {"id": user["id"], "username": user["username"],
                              "email": profile["email"] or ""}}],
        "country_code": user["country_code"],
        "phone": user["phone"],
        "user_profile": profile["user_profile"],
        "second_last_login": user["second_last_login_ms"],
    }


@route("POST", r"api/v1/send_otp")
def send_otp(store, req):
    """{phone, country_code, type, name_code?}, token optional. With a token it starts a phone
    change of that account to the given number; without, it resends a sign-in code."""
    body = req.json or {}
    user = store.user_from_auth(req.headers.get("Authorization"), required=False)
    key = store.phone_key(body)
    owner = store.by_phone.get(key)
    if user is not None:
        if owner is not None and owner != user["id"]:
            raise field_error("phone", "This phone number is already registered with another account.")
        store.send_code(key, "change", user["id"])
    else:
        if owner is None:
            raise ApiError(400, {"non_field_errors": ["No account with this phone number. Please sign in first."]})
        store.send_code(key, "login", owner)
    return 200, {"message": "OTP sent"}


@route("POST", r"api/v1/verify_otp")
def verify_otp(store, req):
    """{phone, country_code, otp} for the number of the last send_otp: moves the account to that
    number. The JID (the XMPP identity) stays as it was."""
    body = req.json or {}
    user = store.user_from_auth(req.headers.get("Authorization"), required=False)
    key = store.phone_key(body)
    entry = store.codes.get(key)
    if entry is not None and entry["purpose"] == "change" and user is None:
        raise ApiError(401, {"detail": "Authentication credentials were not provided."})
    if entry is not None and entry["purpose"] == "change" and entry["user_id"] != user["id"]:
        raise ApiError(400, {"non_field_errors": ["No code was sent to this number. Please request a new one."]})
    purpose = entry["purpose"] if entry else "change"
    entry = store.take_code(key, body.get("otp"), purpose)
    if purpose == "change":
        if store.by_phone.get(key, user["id"]) != user["id"]:
            raise field_error("phone", "This phone number is already registered with another account.")
        del store.by_phone[(user["country_code"], user["phone"])]
        user["country_code"], user["phone"] = key
        user["profile"]["phone"] = key[1]
        user["profile"]["kyc"]["country_code"] = key[0]
        store.by_phone[key] = user["id"]
        log(f"account {user['id']} moved to +{key[0]} {key[1]}")
    return 200, {"message": "Phone number verified", "phone": key[1], "country_code": key[0]}


@route("POST", r"api/v1/deviceinfo")
def deviceinfo(store, req):
    """DeviceInfoRequest in, [AppInfo] out (current_version, last_compulsory_version,
    download_path). A 'user' that is no account gets the DRF foreign-key error (the app then
    signs out)."""
    body = req.json
    if not isinstance(body, dict):
        raise ApiError(400, {"non_field_errors": ["Invalid data. Expected a dictionary."]})
    user = str(body.get("user") or "").strip()
    if user and (not user.isdigit() or int(user) not in store.users):
        raise field_error("user", f'Invalid pk "{user}" - object does not exist.')
    store.devices[str(body.get("deviceId") or "")] = dict(body, seen=time.time())
    return 200, [dict(APP_INFO)]


@route("GET", r"maintenance")
def maintenance_get(store, req):
    return 200, dict(store.maintenance)


@route("PUT", r"maintenance")
def maintenance_put(store, req):
    """Stand-in control (not an app route): {"maintenance": bool, "message": str}."""
    body = req.json or {}
    if "maintenance" in body:
        store.maintenance["maintenance"] = bool(body["maintenance"])
    if "message" in body:
        store.maintenance["message"] = str(body["message"] or "")
    log(f"maintenance set to {store.maintenance}")
    return 200, dict(store.maintenance)


@route("GET", r"api/v1/lang")
def lang(store, req):
    return 200, [dict(x) for x in LANG_LINKS]


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/users/me")
def users_me_get(store, req):
    return 200, own_user(store, req)["profile"]


@route("PUT", r"a/(?P<domain>[^/]+)/api/v1/users/me")
def users_me_put(store, req):
    """Bodies: a whole LoggedInUserResponse, BasicRegistrationApiPayLoad or UpdatedProfile; the
    fields the server owns are ignored, the rest stored. Answers with the whole profile, "user" being the outcome text."""
    user = own_user(store, req)
    body = req.json
    if not isinstance(body, dict):
        raise ApiError(400, {"non_field_errors": ["Invalid data. Expected a dictionary."]})
    email = body.get("email")
    if email and not EMAIL_RE.match(str(email)):
        raise field_error("email", "Enter a valid email address.")
    profile = user["profile"]
    for k, v in body.items():
        if k not in PROFILE_READ_ONLY:
            profile[k] = v
    if "name" in body and not ("first_name" in body or "last_name" in body):
        first, _, last = str(body["name"] or "").strip().partition(" ")
        profile["first_name"], profile["last_name"] = first, last.strip()
    elif "first_name" in body or "last_name" in body:
        profile["name"] = f"{profile['first_name'] or ''} {profile['last_name'] or ''}".strip()
    for k in ("education", "sports", "interests"):  # the app reads these back as capital_<k>
        if isinstance(body.get(k), list):
            profile["capital_" + k] = [str(v).upper() for v in body[k]]
    if profile.get("name") and profile.get("user_profile") in ("phoneVerified", "", None):
        profile["user_profile"] = "basic"
    # The answer's "user" is the outcome text the screens show (MyAccount, MyInfo, MyInterest,
    # and BasicRegistrationActivity compares it with basicSuccessApiMsg).
    return 200, dict(profile, user=PROFILE_SAVED)


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/user/settings/me")
def settings_get(store, req):
    return 200, own_user(store, req)["settings"]


@route("PUT", r"a/(?P<domain>[^/]+)/api/v1/user/settings/me")
def settings_put(store, req):
    """PrivacySettingsResponse in and out; unknown keys are ignored, types checked."""
    user = own_user(store, req)
    body = req.json
    if not isinstance(body, dict):
        raise ApiError(400, {"non_field_errors": ["Invalid data. Expected a dictionary."]})
    new = dict(user["settings"])
    for k in SETTINGS_INT:
        if k in body and body[k] is not None:
            try:
                new[k] = int(body[k])
            except (TypeError, ValueError):
                raise field_error(k, "A valid integer is required.")
    for k in SETTINGS_BOOL:
        if k in body and body[k] is not None:
            if not isinstance(body[k], bool):
                raise field_error(k, "Must be a valid boolean.")
            new[k] = body[k]
    for k in SETTINGS_STR:
        if k in body and body[k] is not None:
            new[k] = str(body[k])
    user["settings"] = new
    return 200, new


# --- HTTP plumbing --------------------------------------------------------------------------

class Raw:
    """A non-JSON answer (uploaded files, XML)."""
    def __init__(self, data: bytes, content_type="application/octet-stream", headers=None):
        self.data, self.content_type, self.headers = data, content_type, headers or {}


class Request:
    def __init__(self, method, groups, json_body, headers, raw=b"", query=None):
        self.method, self.groups, self.json, self.headers = method, groups, json_body, headers
        self.raw, self.query = raw, query or {}

    def arg(self, name, default=None):
        """One query parameter."""
        return self.query.get(name, [default])[0]

    def base_url(self):
        """https://<host the app called>, for absolute URLs (DRF `next`, upload locations)."""
        return "https://" + (self.headers.get("Host") or "go.exampleapp.example")


class Handler(BaseHTTPRequestHandler):
    server_version = "chatnet-rest-stand-in/1"
    protocol_version = "HTTP/1.1"
    store: Store = None

    def log_message(self, fmt, *args):
        log(f"{self.address_string()} {fmt % args}")

    def send_json(self, status, body):
        if isinstance(body, Raw):
            data, ctype, extra = body.data, body.content_type, body.headers
        else:
            data, ctype, extra = json.dumps(body).encode(), "application/json", {}
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        for k, v in extra.items():
            self.send_header(k, v)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def handle_any(self):
        length = int(self.headers.get("Content-Length") or 0)
        raw = self.rfile.read(length) if length else b""
        url = urlsplit(self.path)
        path = re.sub(r"/+", "/", url.path).strip("/")
        query = parse_qs(url.query, keep_blank_values=True)
        body = None
        ctype = self.headers.get("Content-Type") or ""
        if raw and ("json" in ctype or not ctype):
            try:
                body = json.loads(raw)
            except ValueError:
                return self.send_json(400, {"detail": "JSON parse error."})
        allowed = []
        for method, regex, fn in ROUTES:
            m = regex.match(path)
            if not m:
                continue
            if method != self.command:
                allowed.append(method)
                continue
            try:
                with self.store.lock:
                    status, out = fn(self.store, Request(self.command, m.groupdict(), body,
                                                       self.headers, raw, query))
            except ApiError as e:
                status, out = e.status, e.body
            except Exception as e:  # a bug in the stand-in: say so instead of hanging the app
                log(f"ERROR {self.command} {path}: {e!r}")
                status, out = 500, {"detail": f"stand-in error: {e!r}"}
            if status >= 400:
                log(f"{self.command} /{path} -> {status} {json.dumps(out)}")
            return self.send_json(status, out)
        if allowed:
            return self.send_json(405, {"detail": f'Method "{self.command}" not allowed.'})
        self.send_json(404, {"detail": "Not found."})

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = handle_any


class TLSServer(ThreadingHTTPServer):
    """The TLS handshake runs in the connection's own thread, so a slow or plain-HTTP client
    cannot hold up accept()."""
    daemon_threads = True

    def __init__(self, address, handler, ctx):
        super().__init__(address, handler)
        self.ctx = ctx

    def finish_request(self, request, client_address):
        request.settimeout(60)
        try:
            conn = self.ctx.wrap_socket(request, server_side=True)
        except (ssl.SSLError, OSError) as e:
            log(f"{client_address[0]} TLS handshake failed: {e}")
            return
        try:
            self.RequestHandlerClass(conn, client_address, self)
        finally:
            conn.close()


def load_areas():
    """Imports server/rest_<area>.py; their @route calls add to ROUTES."""
    sys.modules.setdefault("rest_stub", sys.modules[__name__])
    here = os.path.dirname(os.path.abspath(__file__))
    for name in sorted(os.listdir(here)):
        if name.startswith("rest_") and name.endswith(".py") and name != "rest_stub.py":
            importlib.import_module(name[:-3])


def main():
    ap = argparse.ArgumentParser(description="REST stand-in for go.socialchains.app")
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--cert", required=True, help="server certificate chain (PEM)")
    ap.add_argument("--key", required=True, help="server private key (PEM)")
    ap.add_argument("--jwt-key", required=True, help="JWK file shared with ejabberd")
    ap.add_argument("--xmpp-domain", default=XMPP_DOMAIN)
    args = ap.parse_args()

    load_areas()
    Handler.store = Store(Tokens(load_jwt_key(args.jwt_key)), args.xmpp_domain)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(args.cert, args.key)
    httpd = TLSServer((args.host, args.port), Handler, ctx)
    log(f"REST stand-in listening on https://{args.host}:{args.port} (xmpp domain {args.xmpp_domain})")
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    sys.exit(main())
