# Stand-in for the company's panel: keeps the DVRs that phones send (POST /dvrs, /dvrs/borrar), lists them
# (GET /dvrs) and answers GET /version as started. As the licence server it refuses every code and licence.
# python3 stubs/panel.py PORT [VERSION_CODE VERSION_NAME URL]
import json, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

puerto, codigo, nombre, url = (sys.argv[1:] + ["0", "", ""])[:4]
dvrs = {}


class Panel(BaseHTTPRequestHandler):
    def responder(self, cuerpo):
        datos = json.dumps(cuerpo).encode()
        self.send_response(200)
        self.send_header("Content-Length", str(len(datos)))
        self.end_headers()
        self.wfile.write(datos)

    def do_GET(self):
        if self.path == "/version":
            self.responder({"versionCode": int(codigo), "versionName": nombre, "downloadUrl": url})
        else:
            self.responder(list(dvrs.values()))

    def do_POST(self):
        d = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        if self.path == "/activar":
            self.responder({"mensaje": "Código rechazado: este panel de prueba no activa celulares."})
            return
        if self.path == "/licencia":
            self.responder({"mensaje": "Licencia bloqueada: este panel de prueba no da licencias."})
            return
        if self.path == "/dvrs":
            dvrs[d["dispositivo"], d["id"]] = d
        else:
            dvrs.pop((d["dispositivo"], d["id"]), None)
        self.responder({"ok": True})


ThreadingHTTPServer(("localhost", int(puerto)), Panel).serve_forever()
