# What the REST stand-in reads from the XMPP server on this machine (Debian's ejabberd, stubs/xmpp):
# an account's one-to-one message archive (XEP-0313 MAM), fetched over a client session that signs
# in as that account with a token the stand-in issues, as the app's own chat server would read it.

import base64
import socket
import ssl
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape, quoteattr

C2S = ("127.0.0.1", 5223)
STREAMS = "http://etherx.jabber.org/streams"
CLIENT = "jabber:client"
MAM = "urn:xmpp:mam:2"


class Session:
    """A bare XMPP client stream: STARTTLS, SASL PLAIN (the JWT as password), a bound resource."""

    def __init__(self, domain, local, token):
        self.domain = domain
        self.sock = socket.create_connection(C2S, timeout=15)
        self._open()
        self._send("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>")
        if not self._next().tag.endswith("}proceed"):
            raise IOError("STARTTLS refused")
        tls = ssl.create_default_context()
        tls.check_hostname = False
        tls.verify_mode = ssl.CERT_NONE
        self.sock = tls.wrap_socket(self.sock, server_hostname=domain)
        self._open()
        plain = base64.b64encode(b"\0" + local.encode() + b"\0" + token.encode()).decode()
        self._send(f"<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>{plain}</auth>")
        if not self._next().tag.endswith("}success"):
            raise IOError("XMPP sign-in refused")
        self._open()
        self._send("<iq type='set' id='bind'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/></iq>")
        self._next()

    def _send(self, text):
        self.sock.sendall(text.encode())

    def _open(self):
        """A new stream, read up to its features."""
        self.parser = ET.XMLPullParser(events=("start", "end"))
        self.depth = 0
        self._send(f"<?xml version='1.0'?><stream:stream xmlns='{CLIENT}' xmlns:stream='{STREAMS}' "
                   f"to='{self.domain}' version='1.0'>")
        self._next()

    def _next(self):
        """The next whole top-level element of the stream."""
        while True:
            for event, el in self.parser.read_events():
                self.depth += 1 if event == "start" else -1
                if event == "end" and self.depth == 1:
                    return el
            data = self.sock.recv(65536)
            if not data:
                raise IOError("XMPP stream closed")
            self.parser.feed(data)

    def archive(self, start):
        """The archived messages since start (ISO time), oldest first, as <message> elements."""
        found, after = [], ""
        while True:
            page = f"<after>{escape(after)}</after>" if after else ""
            self._send(f"<iq type='set' id='mam'><query xmlns='{MAM}' queryid='q'>"
                       "<x xmlns='jabber:x:data' type='submit'>"
                       f"<field var='FORM_TYPE' type='hidden'><value>{MAM}</value></field>"
                       f"<field var='start'><value>{escape(start)}</value></field></x>"
                       f"<set xmlns='http://jabber.org/protocol/rsm'><max>100</max>{page}</set></query></iq>")
            while True:
                el = self._next()
                result = el.find(f"{{{MAM}}}result")
                if el.tag == f"{{{CLIENT}}}message" and result is not None:
                    found.append(result.find("{urn:xmpp:forward:0}forwarded").find(f"{{{CLIENT}}}message"))
                elif el.tag == f"{{{CLIENT}}}iq" and el.get("id") == "mam":
                    break
            if el.get("type") != "result":
                raise IOError("the archive query was refused")
            fin = el.find(f"{{{MAM}}}fin")
            last = fin.find("{http://jabber.org/protocol/rsm}set/{http://jabber.org/protocol/rsm}last")
            if fin.get("complete") == "true" or last is None:
                return found
            after = last.text

    def close(self):
        try:
            self._send("</stream:stream>")
        finally:
            self.sock.close()


def stanza_text(el, outer=CLIENT):
    """The element as XML text, with xmlns written only where it differs from the outer one."""
    ns, name = el.tag[1:].split("}", 1) if el.tag.startswith("{") else ("", el.tag)
    attrs = "".join(f" {k}={quoteattr(v)}" for k, v in el.attrib.items() if not k.startswith("{"))
    if ns != outer:
        attrs = f" xmlns={quoteattr(ns)}" + attrs
    inner = escape(el.text or "") + "".join(stanza_text(c, ns) + escape(c.tail or "") for c in el)
    return f"<{name}{attrs}>{inner}</{name}>"
