#!/usr/bin/env python3
"""Stand-in for the SSL VPN gateway, for running and testing the app on one machine.

It makes its own CA and server certificate at start (openssl), then serves on loopback:
  - HTTPS (port 443): the app's CA request (string url_user). It answers JSON: {"ca": <the CA's
    PEM>} for an account of ACCOUNTS, else {"message": ...}.
  - TLS (port 1194, the remote port of client.ovpn): the VPN engine logs in with one JSON line
    {"username", "password"} and gets "PUSH_REPLY,..." with an address from the pool, the routes and
    the DNS server, or "AUTH_FAILED". After that every line the engine sends is echoed back.
`kill -USR1 <pid>` drops every open VPN session, as a gateway that drops its clients: try auto-reconnect.
Usage: python3 stubs/gateway.py [--host 127.0.0.1] [--https-port 443] [--vpn-port 1194]
"""
import argparse
import http.server
import json
import signal
import socket
import socketserver
import ssl
import subprocess
import sys
import tempfile
import threading
import urllib.parse

ACCOUNTS = {"demo": "demo123", "test": "test123", "quote": "it's a \\ test"}
ROUTES = ["192.168.10.0 255.255.255.0", "192.168.20.0 255.255.255.0"]
DNS = "10.8.0.1"
POOL = ["10.8.0.%d" % n for n in range(2, 254)]
pool_lock = threading.Lock()
sessions = set()


def make_certificates(folder, host):
    def openssl(*args):
        subprocess.run(["openssl"] + list(args), check=True, capture_output=True)
    openssl("req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-keyout", folder + "/ca.key",
            "-out", folder + "/ca.crt", "-subj", "/C=CN/O=SSL VPN Gateway/CN=SSL VPN Gateway CA")
    openssl("req", "-newkey", "rsa:2048", "-nodes", "-keyout", folder + "/server.key", "-out", folder + "/server.csr",
            "-subj", "/C=CN/O=SSL VPN Gateway/CN=" + host)
    with open(folder + "/ext.cnf", "w") as ext:
        ext.write("subjectAltName=IP:%s\n" % host)
    openssl("x509", "-req", "-in", folder + "/server.csr", "-CA", folder + "/ca.crt", "-CAkey", folder + "/ca.key",
            "-CAcreateserial", "-days", "30", "-extfile", folder + "/ext.cnf", "-out", folder + "/server.crt")
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(folder + "/server.crt", folder + "/server.key")
    with open(folder + "/ca.crt") as ca:
        return context, ca.read()


def account_of(query):
    """The user name and password of a request; the app sends each between double quotes."""
    fields = urllib.parse.parse_qs(query)
    value = lambda name: fields.get(name, [""])[0].strip('"')
    return value("username"), value("password")


class CaHandler(http.server.BaseHTTPRequestHandler):
    def answer(self):
        url = urllib.parse.urlsplit(self.path)
        if url.path != "/sslvpn/ca":
            self.send_error(404)
            return
        user, password = account_of(url.query)
        if ACCOUNTS.get(user) == password and user:
            body = {"ca": self.server.ca_pem}
        else:
            body = {"message": "Wrong user name or password"}
        data = json.dumps(body).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = answer


class VpnHandler(socketserver.StreamRequestHandler):
    def handle(self):
        try:
            login = json.loads(self.rfile.readline() or b"{}")
        except ValueError:
            login = {}
        if not login.get("username") or ACCOUNTS.get(login.get("username")) != login.get("password"):
            self.wfile.write(b"AUTH_FAILED\n")
            return
        with pool_lock:
            address = POOL.pop(0)
            sessions.add(self.request)
        try:
            options = ["route " + r for r in ROUTES] + ["dhcp-option DNS " + DNS, "ifconfig %s 255.255.255.0" % address]
            self.wfile.write(("PUSH_REPLY," + ",".join(options) + "\n").encode())
            for line in self.rfile:
                self.wfile.write(line)
        except OSError:
            pass
        finally:
            with pool_lock:
                POOL.insert(0, address)
                sessions.discard(self.request)


def drop_sessions(signum, frame):
    """Closes every open VPN session; the listening ports stay up."""
    with pool_lock:
        for session in sessions:
            try:
                socket.socket.shutdown(session, socket.SHUT_RDWR)
            except OSError:
                pass  # already closed by the engine


class TlsServer(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    daemon_threads = True

    def get_request(self):
        sock, address = self.socket.accept()
        return self.context.wrap_socket(sock, server_side=True), address


def main():
    parser = argparse.ArgumentParser(description="SSL VPN gateway stand-in")
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--https-port", type=int, default=443)
    parser.add_argument("--vpn-port", type=int, default=1194)
    args = parser.parse_args()
    context, ca_pem = make_certificates(tempfile.mkdtemp(prefix="gateway"), args.host)

    https = http.server.ThreadingHTTPServer((args.host, args.https_port), CaHandler)
    https.socket = context.wrap_socket(https.socket, server_side=True)
    https.daemon_threads = True
    https.ca_pem = ca_pem
    vpn = TlsServer((args.host, args.vpn_port), VpnHandler)
    vpn.context = context
    signal.signal(signal.SIGUSR1, drop_sessions)
    threading.Thread(target=vpn.serve_forever, daemon=True).start()
    print("gateway ready on %s: https %d, vpn %d" % (args.host, args.https_port, args.vpn_port), flush=True)
    try:
        https.serve_forever()
    except KeyboardInterrupt:
        sys.exit(0)


if __name__ == "__main__":
    main()
