# Stand-in for the external OAuth2 token server (a sign-in service, not rebuilt): password grant only.
# python3 stubs/oauth_server.py [PORT]  (127.0.0.1, port 8089); users: STUB_USERS="name:password,..." (default alice:secret)
import json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

USERS = dict(u.split(":", 1) for u in os.environ.get("STUB_USERS", "alice:secret").split(",") if ":" in u)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        user, password = form.get("username", [""])[0], form.get("password", [""])[0]
        if self.path == "/oauth/token" and form.get("grant_type") == ["password"] and user and password and USERS.get(user) == password:
            status, body = 200, {"access_token": secrets.token_urlsafe(32), "token_type": "Bearer", "expires_in": 3600}
        else:
            status, body = 401, {"error": "invalid_grant"}
        data = json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)


HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8089), Handler).serve_forever()
