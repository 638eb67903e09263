# REST stand-in, sign-in and verification area (jobs 1.5-1.14): the KYC routes (selfie, photo
# ID, KYC/profile picture), the ID-scan attempt counter, the e-mail verification link and the
# web-login code. The ID and face checks of the real backend are a vendor service that is not
# rebuilt: an uploaded image (rest_upload) is accepted as a face or an ID side, a key that is no
# upload here is refused with the app's "exception" answer and costs one attempt.

import secrets
import time

from rest_stub import route, ApiError, field_error, own_user, log, APP_INFO
import rest_upload

KYC_ATTEMPTS = 3          # face/ID tries before the account goes to manual verification
SCAN_ATTEMPTS = 3         # ID barcode scans the app allows (DocumentChooserActivity)
WEB_OTP_LIFETIME = 5 * 60

EMAIL_KEYS = {}           # verification key -> (user id, address)
WEB_OTPS = {}             # user id -> (code, expires)


def _image(url):
    found = rest_upload.stored(url)
    return found is not None and found[1].startswith("image/")


def _kyc_failed(user, text):
    kyc = user["profile"]["kyc"]
    kyc["id_match_attempts"] = kyc.get("id_match_attempts", 0) + 1
    left = max(0, KYC_ATTEMPTS - kyc["id_match_attempts"])
    if left == 0:
        kyc["manual_verify"] = True
    log(f"account {user['id']} KYC refused: {text} ({left} attempts left)")
    return 200, {"exception": text, "attempts": left, "manual_verify": kyc["manual_verify"],
                 "is_verified": False}


@route("POST", r"api/v2/selfie")
def selfie(store, req):
    """{url}: the selfie of the basic registration."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    url = (req.json or {}).get("url")
    if not _image(url):
        raise field_error("url", "No uploaded image at this address.")
    profile = user["profile"]
    profile["logo"] = url
    profile["selfie"] = True
    log(f"account {user['id']} selfie {url}")
    return 200, {"url": url, "manual_verify": profile["kyc"]["manual_verify"]}


@route("POST", r"api/v2/photo_id_verification")
def photo_id(store, req):
    """{source_key, target_key, source_key_back_side}: the front of the photo ID."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    body = req.json or {}
    if not _image(body.get("source_key")):
        return _kyc_failed(user, "The ID photo could not be read. Please take it again.")
    user["profile"]["photo_id"] = body["source_key"]
    return 200, {"message": "Photo ID received", "is_verified": False,
                 "manual_verify": user["profile"]["kyc"]["manual_verify"]}


@route("POST", r"api/v2/kyc_verification")
def kyc_verification(store, req):
    """{source_key (ID front), source_key_back_side?, target_key (selfie), query?, picture?}.
    Verified when the selfie and the ID sides given (or stored before) are uploaded images."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    body = req.json or {}
    profile, kyc = user["profile"], user["profile"]["kyc"]
    source = body.get("source_key") or profile.get("photo_id") or ""
    target = body.get("target_key") or ""
    back = body.get("source_key_back_side") or ""
    for key in (source, target, back):
        if key and not _image(key):
            return _kyc_failed(user, "Face not detected. Please try again with a clear picture.")
    if not source and not target:
        return _kyc_failed(user, "Face not detected. Please try again with a clear picture.")
    if source:
        profile["photo_id"] = source
    if target:
        profile["logo"] = target
        profile["selfie"] = True
    verified = bool(source and target) and not body.get("picture")
    if verified:
        kyc["id_verified"] = True
        profile["user_profile"] = "completed"
    elif target and body.get("picture"):
        kyc["manual_verify"] = True   # a gallery picture is checked by hand
    log(f"account {user['id']} KYC: verified={verified} manual={kyc['manual_verify']}")
    return 200, {"is_verified": verified, "selfie": bool(target), "manual_verify": kyc["manual_verify"],
                 "attempts": max(0, KYC_ATTEMPTS - kyc.get("id_match_attempts", 0)),
                 "message": "You have been verified successfully" if verified else "Your picture was received"}


@route("POST", r"api/v2/profile")
def profile_picture(store, req):
    """{source_key: "", target_key: <picture url>, query: "profile"}: a new profile picture."""
    user = store.user_from_auth(req.headers.get("Authorization"))
    target = (req.json or {}).get("target_key")
    if not _image(target):
        return _kyc_failed(user, "Face not detected. Please try again with a clear picture.")
    user["profile"]["logo"] = target
    return 200, {"selfie": True, "manual_verify": user["profile"]["kyc"]["manual_verify"],
                 "message": "Profile picture updated"}


@route("POST", r"a/(?P<domain>[^/]+)/api/v1/scan_attempts")
def scan_attempts(store, req):
    """{scan_attempts, id_laminated}: the app reports a failed ID scan; the answer is the count."""
    user = own_user(store, req)
    body = req.json or {}
    kyc = user["profile"]["kyc"]
    try:
        kyc["scan_attempts"] = max(kyc["scan_attempts"], int(body.get("scan_attempts") or 0))
    except (TypeError, ValueError):
        raise field_error("scan_attempts", "A valid integer is required.")
    if "id_laminated" in body:
        kyc["id_laminated"] = bool(body["id_laminated"])
    if kyc["scan_attempts"] >= SCAN_ATTEMPTS:
        kyc["manual_verify"] = True
    return 200, {"scan_attempts": kyc["scan_attempts"], "id_laminated": kyc["id_laminated"]}


def email_link(store, user):
    """Makes the key of a verification mail and 'sends' it (printed to the log)."""
    email = user["profile"].get("email") or ""
    if not email:
        raise field_error("email", "Add an email address to your profile first.")
    key = secrets.token_urlsafe(16)
    EMAIL_KEYS[key] = (user["id"], email)
    link = f"https://app.example/deeplink.html?link=https://app.example/app/landing/{key}"
    log(f"MAIL to {email}: verify your address at {link}")
    return key


@route("GET", r"api/v1/resend_email")
def resend_email(store, req):
    user = store.user_from_auth(req.headers.get("Authorization"))
    email_link(store, user)
    return 200, {"message": f"Verification mail sent to {user['profile']['email']}"}


@route("POST", r"api/v1/verify_email")
def verify_email(store, req):
    """{key}: the key of the mailed link (no token)."""
    key = str((req.json or {}).get("key") or "")
    entry = EMAIL_KEYS.pop(key, None)
    if entry is None:
        raise ApiError(400, {"non_field_errors": ["Invalid or expired verification link."]})
    user = store.users.get(entry[0])
    if user is None or user["profile"].get("email") != entry[1]:
        raise ApiError(400, {"non_field_errors": ["This address is no longer on the account."]})
    user["profile"]["email_verified"] = True
    log(f"account {user['id']} email {entry[1]} verified")
    return 200, {"message": "Email verified", "email": entry[1]}


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/request_otp")
def request_otp(store, req):
    """A code for signing in on the web, valid for a few minutes."""
    user = own_user(store, req)
    code, expires = WEB_OTPS.get(user["id"], ("", 0))
    if expires < time.time():
        code, expires = f"{secrets.randbelow(10 ** 6):06d}", time.time() + WEB_OTP_LIFETIME
        WEB_OTPS[user["id"]] = (code, expires)
    return 200, {"otp": code, "expires_in": int(expires - time.time())}


@route("PUT", r"appinfo")
def appinfo_put(store, req):
    """Stand-in control (not an app route), like PUT maintenance/: sets what the update check
    (POST api/v1/deviceinfo/) reports: {current_version?, last_compulsory_version?, download_path?}."""
    body = req.json or {}
    for k in ("current_version", "last_compulsory_version", "download_path"):
        if k in body:
            APP_INFO[k] = str(body[k])
    log(f"app info set to {APP_INFO}")
    return 200, dict(APP_INFO)
