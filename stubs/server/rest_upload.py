# Stand-in for the app's media storage (an S3 bucket with browser-based form POST uploads) and for
# the backend routes that hand out the upload parameters (api.md sections 5 and 6): the
# s3*params / *_upload routes return a signed policy whose post_action is this stand-in
# (https://uploads.example/s3/<bucket>/); the multipart POST there is checked against that
# policy and signature as S3 checks it, the file is stored under server/run/uploads/, the answer
# is S3's 201 <PostResponse> XML, and the file is served back over HTTPS at its Location (GET,
# with Range), with a Content-Type from the file's name or its first bytes.

import base64
import calendar
import hashlib
import hmac
import json
import mimetypes
import os
import re
import secrets
import time
from urllib.parse import quote, unquote
from xml.sax.saxutils import escape

from rest_stub import route, ApiError, own_user, Raw, log

UPLOAD_HOST = "uploads.example"          # a host in stubs/start.sh HOSTS
PARAMS_LIFETIME = 3600                   # seconds; the app reuses params until epoch_time
MAX_UPLOAD = 200 * 1024 * 1024
STORE_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "run", "uploads")

# bucket -> content types stored (key -> type); the bytes are files under STORE_DIR/<bucket>/<key>
CONTENT_TYPES = {}


def _s3_error(status, code, message):
    """S3's error (Code, Message), as JSON like the rest of the stand-in."""
    raise ApiError(status, {"Code": code, "Message": message})


def _secret(store, access_key):
    return hmac.new(store.tokens.key, b"s3:" + access_key.encode(), hashlib.sha256).hexdigest().encode()


def _params(store, user, bucket):
    """A POST policy for one user's folder in a bucket (S3 signature version 2)."""
    expires = int(time.time()) + PARAMS_LIFETIME
    prefix = f"{user['id']}/{secrets.token_hex(6)}/"
    access_key = f"STANDIN{user['id']:08d}"
    policy = {
        "expiration": time.strftime("%Y-%m-%dT%H:%M:%S.000Z", time.gmtime(expires)),
        "conditions": [
            {"bucket": bucket},
            ["starts-with", "$key", prefix],
            {"acl": "public-read"},
            {"success_action_status": "201"},
            ["starts-with", "$Content-Type", ""],
            ["content-length-range", 0, MAX_UPLOAD],
        ],
    }
    policy_b64 = base64.b64encode(json.dumps(policy).encode()).decode()
    signature = base64.b64encode(hmac.new(_secret(store, access_key), policy_b64.encode(),
                                          hashlib.sha1).digest()).decode()
    return 200, {
        "AWSAccessKeyId": access_key, "acl": "public-read", "key": prefix + "${filename}",
        "policy": policy_b64, "signature": signature,
        "post_action": f"https://{UPLOAD_HOST}/s3/{bucket}/",
        "epoch_time": expires,
        "image_key": prefix, "video_key": prefix,
    }


# The parameter routes the app calls (Api.java), each with its own bucket.
USER_BUCKETS = {"s3chatimageparams": "chat-images", "s3chatvideoparams": "chat-videos",
                "s3chataudioparams": "chat-audio", "s3chatdocsparams": "chat-docs",
                "s3groupimageparams": "circle-images", "s3buzzimageparams": "buzz-images",
                "s3buzzvideoparams": "buzz-videos"}
APP_BUCKETS = {"kyc_upload": "kyc", "log_upload": "logs", "feedback_upload": "feedback"}


@route("GET", r"a/(?P<domain>[^/]+)/api/v1/(?P<kind>s3(?:chatimage|chatvideo|chataudio|chatdocs|groupimage|buzzimage|buzzvideo)params)")
def user_params(store, req):
    return _params(store, own_user(store, req), USER_BUCKETS[req.groups["kind"]])


@route("GET", r"api/v1/(?P<kind>kyc_upload|log_upload|feedback_upload)")
def app_params(store, req):
    user = store.user_from_auth(req.headers.get("Authorization"))
    return _params(store, user, APP_BUCKETS[req.groups["kind"]])


# --- the storage side ------------------------------------------------------------------------

def _multipart(raw, ctype):
    """Form fields {name: bytes} and the file part (filename, bytes, type) of a multipart body."""
    m = re.search(r'boundary="?([^";]+)"?', ctype or "")
    if not m:
        raise ValueError("no multipart boundary")
    delim = b"--" + m.group(1).encode()
    fields, upload = {}, None
    for part in raw.split(delim)[1:]:
        if part.startswith(b"--"):
            break
        head, _, body = part.partition(b"\r\n\r\n")
        if body.endswith(b"\r\n"):
            body = body[:-2]
        headers = {}
        for line in head.decode("utf-8", "replace").split("\r\n"):
            k, _, v = line.partition(":")
            if k.strip():
                headers[k.strip().lower()] = v.strip()
        disp = headers.get("content-disposition", "")
        name = re.search(r'\bname="([^"]*)"', disp)
        filename = re.search(r'\bfilename="([^"]*)"', disp)
        if not name:
            continue
        if filename is not None:
            upload = (filename.group(1), body, headers.get("content-type", ""))
        else:
            fields[name.group(1)] = body
    return fields, upload


def _sniff(data, filename):
    """The served Content-Type: from the file name, else from the first bytes."""
    guess = mimetypes.guess_type(filename)[0]
    if guess:
        return guess
    if data[:3] == b"\xff\xd8\xff":
        return "image/jpeg"
    if data[:8] == b"\x89PNG\r\n\x1a\n":
        return "image/png"
    if data[:6] in (b"GIF87a", b"GIF89a"):
        return "image/gif"
    if data[:4] == b"RIFF" and data[8:12] == b"WEBP":
        return "image/webp"
    if data[4:8] == b"ftyp":
        return "audio/mp4" if data[8:11] == b"M4A" else "video/mp4"
    if data[:4] == b"%PDF":
        return "application/pdf"
    return "application/octet-stream"


def _path(bucket, key):
    parts = [p for p in key.split("/") if p]
    if not parts or any(p in (".", "..") for p in parts) or "/" in bucket or bucket in (".", ".."):
        return None
    return os.path.join(STORE_DIR, bucket, *parts)


@route("POST", r"s3/(?P<bucket>[^/]+)")
def s3_post(store, req):
    """S3 browser-based upload: the policy must be signed by us, unexpired, and hold for the
    form's fields."""
    bucket = req.groups["bucket"]
    try:
        fields, upload = _multipart(req.raw, req.headers.get("Content-Type"))
    except ValueError as e:
        _s3_error(400, "MalformedPOSTRequest", str(e))
    f = {k: v.decode("utf-8", "replace") for k, v in fields.items()}
    if upload is None:
        _s3_error(400, "InvalidArgument", "POST requires exactly one file upload per request.")
    for need in ("key", "AWSAccessKeyId", "policy", "signature"):
        if not f.get(need):
            _s3_error(400, "InvalidArgument", f"Bucket POST must contain a field named '{need}'.")
    want = base64.b64encode(hmac.new(_secret(store, f["AWSAccessKeyId"]), f["policy"].encode(),
                                     hashlib.sha1).digest()).decode()
    if not hmac.compare_digest(want, f["signature"]):
        _s3_error(403, "SignatureDoesNotMatch", "The request signature we calculated does not match the signature you provided.")
    try:
        policy = json.loads(base64.b64decode(f["policy"]))
    except ValueError:
        _s3_error(400, "InvalidPolicyDocument", "Invalid Policy: Invalid JSON.")
    expiry = calendar.timegm(time.strptime(policy["expiration"][:19], "%Y-%m-%dT%H:%M:%S"))
    if expiry < time.time():
        _s3_error(403, "AccessDenied", "Invalid according to Policy: Policy expired.")
    filename, data, _ = upload
    key = f["key"].replace("${filename}", filename)
    values = dict(f, key=key, bucket=bucket)
    for cond in policy.get("conditions", []):
        if isinstance(cond, dict):
            (name, value), = cond.items()
            ok = values.get(name) == value
        elif cond[0] == "content-length-range":
            ok = cond[1] <= len(data) <= cond[2]
            name = "content-length-range"
        else:
            op, name, value = cond[0], cond[1].lstrip("$"), cond[2]
            ok = (values.get(name) == value) if op == "eq" else str(values.get(name, "")).startswith(value)
        if not ok:
            _s3_error(403, "AccessDenied", f"Invalid according to Policy: Policy Condition failed: {json.dumps(cond)}")
    path = _path(bucket, key)
    if path is None:
        _s3_error(400, "InvalidArgument", "Invalid key.")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as out:
        out.write(data)
    declared = f.get("Content-Type", "")
    ctype = declared if declared and "*" not in declared else _sniff(data, filename)
    CONTENT_TYPES.setdefault(bucket, {})[key] = ctype
    location = f"https://{UPLOAD_HOST}/s3/{bucket}/{quote(key)}"
    etag = '"' + hashlib.md5(data).hexdigest() + '"'
    log(f"upload {bucket}/{key} ({len(data)} bytes, {ctype})")
    status = f.get("success_action_status", "204")
    if status == "201":
        xml = (f'<?xml version="1.0" encoding="UTF-8"?>\n<PostResponse><Location>{escape(location)}</Location>'
               f"<Bucket>{bucket}</Bucket><Key>{escape(key)}</Key><ETag>{etag}</ETag></PostResponse>")
        return 201, Raw(xml.encode(), "application/xml", {"Location": location, "ETag": etag})
    return (200 if status == "200" else 204), Raw(b"", "text/plain", {"Location": location, "ETag": etag})


def stored(url):
    """(path, content type) of an uploaded file's Location URL, or None (other areas check the
    keys the app sends)."""
    m = re.match(r"https?://[^/]+/s3/([^/]+)/(.+)$", str(url or ""))
    if not m:
        return None
    bucket, key = m.group(1), unquote(m.group(2))
    path = _path(bucket, key)
    if path is None or not os.path.isfile(path):
        return None
    return path, CONTENT_TYPES.get(bucket, {}).get(key) or _sniff(open(path, "rb").read(16), key)


@route("GET", r"s3/(?P<bucket>[^/]+)/(?P<key>.+)")
def s3_get(store, req):
    bucket, key = req.groups["bucket"], unquote(req.groups["key"])
    found = stored(f"https://{UPLOAD_HOST}/s3/{bucket}/{quote(key)}")
    if found is None:
        _s3_error(404, "NoSuchKey", "The specified key does not exist.")
    path, ctype = found
    with open(path, "rb") as fh:
        data = fh.read()
    m = re.match(r"bytes=(\d*)-(\d*)$", req.headers.get("Range") or "")
    if m and (m.group(1) or m.group(2)):
        if m.group(1):
            start = int(m.group(1))
            end = min(int(m.group(2)), len(data) - 1) if m.group(2) else len(data) - 1
        else:
            start, end = max(0, len(data) - int(m.group(2))), len(data) - 1
        if start >= len(data) or start > end:
            _s3_error(416, "InvalidRange", "The requested range is not satisfiable")
        return 206, Raw(data[start:end + 1], ctype, {"Content-Range": f"bytes {start}-{end}/{len(data)}",
                                                      "Accept-Ranges": "bytes"})
    return 200, Raw(data, ctype, {"Accept-Ranges": "bytes"})
