# Stand-in for the external OAuth2 token server (a sign-in service, not rebuilt): password grant only.
# python3 stubs/oauth_server.py [PORT=8089]; users in STUB_USERS="name:password,..." (default alice:secret)
import json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl

USERS = dict(u.split(":", 1) for u in os.environ.get("STUB_USERS", "alice:secret").split(",") if ":" in u)


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        form = dict(parse_qsl(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode()))
        user, password = form.get("username"), form.get("password")
        if self.path == "/oauth/token" and form.get("grant_type") == "password" and user and password and USERS.get(user) == password:
            status, body = 200, {"access_token": secrets.token_urlsafe(32), "token_type": "Bearer", "expires_in": 3600}
        else:
            status, body = 401, {"error": "invalid_grant"}
        self.send_response(status)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())


HTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8089), Handler).serve_forever()
