#!/usr/bin/env python3
"""The start's EPG and ad server on 127.0.0.1:8089 (the app's dataBaseUrl and VAST tag point here).
/epg/timeframes/{day}/{timeframe}/full.json makes two half-hour programmes on channels 1 and 2 for that hour;
/vast.xml is a VAST tag with one linear ad; /clip.mp4 is the test clip it plays."""
import datetime, http.server, json, os, urllib.parse

ROOT = os.path.dirname(os.path.abspath(__file__))
CLIP = os.path.join(ROOT, '..', 'src', 'test', 'resources', 'media', 'clip.mp4')
VAST = '''<VAST version="3.0"><Ad id="1"><InLine><Creatives><Creative><Linear>
<Duration>00:00:02</Duration><MediaFiles><MediaFile type="video/mp4">http://127.0.0.1:8089/clip.mp4</MediaFile></MediaFiles>
</Linear></Creative></Creatives></InLine></Ad></VAST>'''


def timeframe(start):
    entries = []
    for channel in ('1', '2'):
        for half in range(2):
            begin = start + datetime.timedelta(minutes=30 * half)
            end = begin + datetime.timedelta(minutes=30)
            entries.append({'id': f'{channel}-{begin:%Y%m%d%H%M}', 'channel': {'id': channel},
                            'actual_start': f'{begin:%Y-%m-%dT%H:%M:%SZ}', 'actual_end': f'{end:%Y-%m-%dT%H:%M:%SZ}',
                            'actual_start_sec': int(begin.timestamp()), 'actual_end_sec': int(end.timestamp()),
                            'asset': {'id': f'a{channel}{begin:%H%M}', 'original_title': f'Channel {channel} at {begin:%H:%M}'}})
    return json.dumps({'result': entries}).encode()


class Handler(http.server.BaseHTTPRequestHandler):
    def log_message(self, *args):
        pass

    def do_GET(self):
        parts = urllib.parse.unquote(self.path).split('/')
        if self.path.startswith('/epg/timeframes/') and len(parts) == 6:
            body, kind = timeframe(datetime.datetime.fromisoformat(parts[4])), 'application/json'
        elif self.path == '/vast.xml':
            body, kind = VAST.encode(), 'application/xml'
        elif self.path == '/clip.mp4':
            body, kind = open(CLIP, 'rb').read(), 'video/mp4'
        else:
            return self.send_error(404)
        self.send_response(200)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)


http.server.ThreadingHTTPServer(('127.0.0.1', 8089), Handler).serve_forever()
