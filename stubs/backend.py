#!/usr/bin/env python3
"""Stand-in for the merchant's backend (stripeTokenProvider.php, stripeRefund.php), standard library only.

Usage: python3 stubs/backend.py [port]   (default 8091, the port of the app's default backend.url)
Keeps the payment intents it captured while it runs, so a later run can refund them."""
import json
import secrets
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

captured = set()
REQUIRED = "api_key and username are required"


def token_or_capture(request):
    if not request.get("api_key") or not request.get("username"):
        return {"error": REQUIRED, "status": "FAILED", "description": REQUIRED}
    if "paymentIntentId" in request:
        captured.add(request["paymentIntentId"])
        return {"status": "SUCCESS", "description": "Captured " + request["paymentIntentId"]}
    return {"secret": "pst_test_" + secrets.token_hex(12)}


def refund(request):
    intent, amount = request.get("paymentIntentId"), request.get("refundAmount") or 0
    if not request.get("api_key") or not request.get("username"):
        reason = REQUIRED
    elif intent not in captured:
        reason = "No captured payment intent %s" % intent
    elif amount <= 0:
        reason = "The refund amount must be positive"
    else:
        return {"status": "SUCCESS", "description": "Refunded %.2f of %s" % (amount, intent)}
    return {"status": "FAILED", "description": reason}


ROUTES = {"/stripeTokenProvider.php": token_or_capture, "/stripeRefund.php": refund}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        route = ROUTES.get(self.path)
        if route is None:
            self.send_error(404)
            return
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        reply = json.dumps(route(json.loads(body or b"{}"))).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(reply)))
        self.end_headers()
        self.wfile.write(reply)


if __name__ == "__main__":
    ThreadingHTTPServer(("localhost", int(sys.argv[1]) if len(sys.argv) > 1 else 8091), Handler).serve_forever()
