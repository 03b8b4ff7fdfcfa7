#!/usr/bin/env python3
"""Stand-in for the app's backend (not the real service): a small HTTPS server on
127.0.0.1:40405 answering the app's /1/... requests from seed.json (apps, units, tags, menus,
posts, guides, offline-package spots) plus what clients send (users, likes, comments, pictures),
kept in run/state.db. Password-reset mails go to run/outbox.txt. Pictures are generated
placeholder PNGs; offline packages are zips built from the seed.

Start: python3 stubs/backend/server.py [--reset]   (prints "ready" when listening)
On first start it makes run/cert.pem (names api.guide-service.example, api.travel.example,
api.citytour.example, localhost, 127.0.0.1) and the Java trust store run/truststore.jks
(password changeit). Environment: BACKEND_SEED (other seed file), BACKEND_RUN (other run dir).
"""
import datetime, email.parser, email.policy, hashlib, io, json, math, os, random, re, secrets, sqlite3
import ssl, struct, subprocess, sys, tempfile, time, zipfile, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qs, quote

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.environ.get('BACKEND_RUN', os.path.join(HERE, 'run'))
SEED = json.load(open(os.environ.get('BACKEND_SEED', os.path.join(HERE, 'seed.json')), encoding='utf-8'))
PORT = 40405
C = 'https://api.citytour.example:%d' % PORT
G = 'https://api.guide-service.example:%d' % PORT
T = 'https://api.travel.example:%d' % PORT
for s in SEED.get('postSeries', []):  # a run of daily posts, spelled out here to keep the seed short
    SEED['posts'] += [dict(s['post'], id=str(s['firstId'] + k), title=s['post']['title'] % (k + 1), createdAt=str(
        datetime.date.fromisoformat(s['from']) + datetime.timedelta(days=k))) for k in range(s['count'])]
APPS = {a['appKey']: a for a in SEED['apps']}
UNITS = {u['unit_id']: u for u in SEED['units']}
TAGS = {t['id']: t for t in SEED['tags']}


# ---------------------------------------------------------------- setup
def make_cert():
    os.makedirs(RUN, exist_ok=True)
    cert, key, jks = (os.path.join(RUN, n) for n in ('cert.pem', 'key.pem', 'truststore.jks'))
    if os.path.exists(cert) and os.path.exists(key) and os.path.exists(jks):
        return cert, key
    for f in (cert, key, jks):
        if os.path.exists(f):
            os.remove(f)
    san = 'subjectAltName=DNS:api.guide-service.example,DNS:api.travel.example,' \
          'DNS:api.citytour.example,DNS:localhost,IP:127.0.0.1'
    subprocess.run(['openssl', 'req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-keyout', key,
                    '-out', cert, '-days', '3650', '-subj', '/CN=api.guide-service.example',
                    '-addext', san], check=True, capture_output=True)
    subprocess.run(['keytool', '-importcert', '-noprompt', '-alias', 'backend', '-file', cert,
                    '-keystore', jks, '-storetype', 'JKS', '-storepass', 'changeit'],
                   check=True, capture_output=True)
    return cert, key


def db():
    con = sqlite3.connect(os.path.join(RUN, 'state.db'), timeout=10)
    con.row_factory = sqlite3.Row
    return con


def init_db(reset):
    path = os.path.join(RUN, 'state.db')
    if reset:
        for f in (path, os.path.join(RUN, 'outbox.txt')):
            if os.path.exists(f):
                os.remove(f)
    fresh = not os.path.exists(path)
    con = db()
    con.executescript('''
    create table if not exists users(id integer primary key, email text unique, password text,
        nickname text, avatar text, sns text unique, token text);
    create table if not exists codes(email text primary key, code text);
    create table if not exists likes(type text, rid text, user integer, primary key(type, rid, user));
    create table if not exists comments(id integer primary key, type text, rid text, user integer,
        content text, time text);
    create table if not exists pics(id integer primary key autoincrement, attachType text, rid text, user integer,
        title text, author text, file text, street text, createdAt text, saygood integer);''')
    if fresh:
        for u in SEED['users']:
            con.execute('insert into users(email, password, nickname, avatar) values(?,?,?,?)',
                        (u['email'], pw_hash(u['password']), u['nickname'], u.get('avatar')))
        for p in SEED['pics']:
            uid = con.execute('select id from users where email=?', (p['user'],)).fetchone()[0]
            con.execute('insert into pics(attachType, rid, user, title, author, street, createdAt, '
                        'saygood) values(?,?,?,?,?,?,?,?)', (p['attachType'], p['rid'], uid,
                        p['title'], '', p['street'], p['createdAt'], p['saygood']))
    con.commit()
    con.close()


def pw_hash(pw):
    return hashlib.sha256(('stand-in:' + pw).encode()).hexdigest()


# ---------------------------------------------------------------- helpers
def img(name):
    return '%s/1/img/%s.png' % (C, name)


def dist(lat1, lng1, lat2, lng2):
    """Metres between two points (haversine)."""
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = math.sin((p2 - p1) / 2) ** 2 + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lng2 - lng1) / 2) ** 2
    return 6371000 * 2 * math.asin(math.sqrt(a))


def fnum(q, k, d=0.0):
    try:
        return float(q.get(k, d))
    except ValueError:
        return d


def inum(q, k, d):
    try:
        return int(q.get(k, d))
    except ValueError:
        return d


def page(items, q, dcount=10):
    """Slice of a list for page (from 1) and count."""
    p, c = max(inum(q, 'page', 1), 1), max(inum(q, 'count', dcount), 1)
    return items[(p - 1) * c:p * c]


def like_count(con, typ, rid, base):
    return base + con.execute('select count(*) from likes where type=? and rid=?', (typ, rid)).fetchone()[0]


def app_by_id(i):
    return next((a for a in SEED['apps'] if a['id'] == str(i)), None)


def app_info(a):
    if a is None:
        return None
    keys = ('id', 'title', 'appKey', 'appType', 'latitude', 'longitude', 'rangeFlag', 'relativeId',
            'titleImageUrl', 'downloadQRCode')
    return {k: a[k] for k in keys}


def unit_json(con, u):
    hidden = ('ds', 'menus', 'tags', 'promote', 'saygood', 'app', 'images')
    d = {k: v for k, v in u.items() if k not in hidden}
    d['saygood'] = str(like_count(con, '1', u['unit_id'], u['saygood']))
    d['thumb_url'] = img('unit_%s' % u['unit_id'])
    d['images'] = [{'thumb_url': img('unit_%s_%d' % (u['unit_id'], k))} for k in range(1, u.get('images', 3) + 1)]
    d['app'] = app_info(app_by_id(u['app'])) if u.get('app') else None
    return d


def listed_units(ds):
    """The units of an app that its lists show: all but the app's own card unit (relativeId)."""
    own = APPS[ds]['relativeId'] if ds in APPS else None
    return [u for u in SEED['units'] if u['ds'] == ds and u['unit_id'] != own]


def by_distance(units, q):
    lat, lng = fnum(q, 'lat'), fnum(q, 'lng')
    return sorted(units, key=lambda u: dist(lat, lng, float(u['latitude']), float(u['longitude'])))


def post_json(p):
    tag = next((SEED['postTags'][str(t)] for t in sorted(p['tags'], reverse=True)), None)
    d = {k: p[k] for k in ('id', 'title', 'brief', 'createdAt', 'latitude', 'longitude')}
    d.update(tag=tag, url='%s/1/post/%s.html' % (C, p['id']),
             titleImage={'url': img('post_%s' % p['id'])}, titleImageInfo={'url': img('post_%s' % p['id'])})
    return d


def user_by_token(con, token):
    if not token:
        return None
    return con.execute('select * from users where token=?', (token,)).fetchone()


def user_json(r):
    return {'token': r['token'], 'nickname': r['nickname'], 'avatar': r['avatar']}


def login(con, r):
    token = secrets.token_hex(16)
    con.execute('update users set token=? where id=?', (token, r['id']))
    con.commit()
    return ok(user=user_json(con.execute('select * from users where id=?', (r['id'],)).fetchone()))


def ok(**kw):
    return dict(result=0, **kw)


def fail(code, msg):
    return {'result': code, 'errorMessage': msg}


def now():
    return time.strftime('%Y-%m-%d %H:%M')


# ---------------------------------------------------------------- generated files
def png(name, w):
    """A solid placeholder PNG (w x 3/4 w), its colour taken from the name."""
    w = min(max(w, 8), 1024)
    h = w * 3 // 4
    c = hashlib.md5(name.encode()).digest()[:3]
    raw = b''.join(b'\x00' + c * w for _ in range(h))

    def chunk(t, data):
        return struct.pack('>I', len(data)) + t + data + struct.pack('>I', zlib.crc32(t + data))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def wav(seconds=0.5, freq=440):
    """A short tone as WAV bytes (served under .mp3 names)."""
    n = int(8000 * seconds)
    data = bytes(int(128 + 60 * math.sin(2 * math.pi * freq * i / 8000)) for i in range(n))
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', n) + data)


def package_zip(app):
    """The offline package: data.db (viewpoints, image), image/ and map/ placeholders."""
    spots = app['package']['spots']
    fd, path = tempfile.mkstemp(suffix='.db')
    os.close(fd)
    con = sqlite3.connect(path)
    con.execute('create table viewpoints(id integer primary key, name text, coordinates text, '
                'introduction text, mapCoordinate text, type text)')
    con.execute('create table image(file_name text, view_point_id text)')
    buf = io.BytesIO()
    z = zipfile.ZipFile(buf, 'w', zipfile.ZIP_DEFLATED)
    for s in spots:
        pts = s['coordinates']
        clng = sum(p[0] for p in pts) / len(pts)
        clat = sum(p[1] for p in pts) / len(pts)
        con.execute('insert into viewpoints values(?,?,?,?,?,?)', (s['id'], s['name'], ';'.join(
            '%s,%s' % (p[0], p[1]) for p in pts), s['introduction'], '%.6f,%.6f' % (clng, clat), str(s['type'])))
        for k in range(1, s['images'] + 1):
            fn = '%d_%d.png' % (s['id'], k)
            con.execute('insert into image values(?,?)', (fn, str(s['id'])))
            z.writestr('image/' + fn, png('%s/%s' % (app['appKey'], fn), 320))
    con.commit()
    con.close()
    z.write(path, 'data.db')
    os.remove(path)
    z.writestr('map/map.png', png(app['appKey'] + '/map', 512))
    z.close()
    return buf.getvalue()


# ---------------------------------------------------------------- endpoints
ROUTES = []


def route(method, pattern):
    def deco(f):
        ROUTES.append((method, re.compile(pattern + '$'), f))
        return f
    return deco


@route('GET', r'/1/app/list')
def app_list(con, q):
    t = inum(q, 'appType', 0)
    return ok(apps=[app_info(a) for a in SEED['apps'] if a['appType'] == t])


@route('GET', r'/1/app/near')
def app_near(con, q):
    lat, lng = fnum(q, 'lat'), fnum(q, 'lng')
    a = min(SEED['apps'], key=lambda a: dist(lat, lng, float(a['latitude']), float(a['longitude'])))
    return ok(app=app_info(a), distance=int(dist(lat, lng, float(a['latitude']), float(a['longitude']))))


@route('GET', r'/1/app/(\w+)/front')
def front(con, q, key):
    a = APPS.get(key)
    if a is None:
        return fail(404, 'no such app')
    units = by_distance(listed_units(key), q)
    promote = [u for u in units if u['promote']]
    promote.sort(key=lambda u: -like_count(con, '1', u['unit_id'], u['saygood']))
    promote = [unit_json(con, u) for u in promote][:inum(q, 'pc', 16)]
    near = [unit_json(con, u) for u in units][:inum(q, 'nc', 16)]
    return ok(total=len(promote), appInfo=app_info(a), saygoodNum=str(like_count(con, '4', a['id'], a['saygood'])),
              typeList=a['menus'], nearList=near, promoteList=promote)


@route('GET', r'/1/app/(\w+)/version')
def version(con, q, key):
    a = APPS.get(key)
    return ok(**a['version']) if a else fail(404, 'no such app')


@route('GET', r'/1/app/(\w+)/dldata')
def dldata(con, q, key):
    a = APPS.get(key)
    if a is None or 'package' not in a:
        return fail(404, 'no package')
    pk = a['package']
    au = '%s/1/app/%s/audio/%%s/%%d.mp3' % (G, key)
    return ok(version=pk['version'], host1=G, host2=T, host3=C, dataUrl='/1/app/%s/data.zip' % key,
              backgroundAudioes=[{'id': i, 'url': au % ('background', i)} for i in pk['backgroundAudioes']],
              briefAudioes=[{'id': s['id'], 'url': au % ('brief', s['id'])} for s in pk['spots']])


@route('GET', r'/1/weather/(\w+)')
def weather(con, q, key):
    a = APPS.get(key)
    return ok(**a['weather']) if a else fail(404, 'no such app')


@route('GET', r'/1/tour/unit/list')
def unit_list(con, q):
    units = listed_units(q.get('ds'))
    if 'tag' in q:
        units = [u for u in units if inum(q, 'tag', 0) in u['tags']]
    elif inum(q, 'menu', 0):
        units = [u for u in units if inum(q, 'menu', 0) in u['menus']]
    kw = q.get('keyword', '').strip()
    if kw:
        units = [u for u in units if kw in u['unit_name'] or kw in u['address']]
    lat, lng, rng = fnum(q, 'lat'), fnum(q, 'lng'), fnum(q, 'range')
    if rng > 0:
        units = [u for u in units if dist(lat, lng, float(u['latitude']), float(u['longitude'])) <= rng]
    if q.get('sortby') == 'favor':
        units = sorted(units, key=lambda u: -like_count(con, '1', u['unit_id'], u['saygood']))
    else:
        units = by_distance(units, q)
    return ok(total=len(units), units=[unit_json(con, u) for u in page(units, q)])


@route('GET', r'/1/tour/unit/(\w+)')
def unit_detail(con, q, uid):
    u = UNITS.get(uid)
    return ok(units=[unit_json(con, u)]) if u else fail(404, 'no such unit')


@route('GET', r'/1/tour/unit/(\w+)/recommend')
def recommend(con, q, uid):
    u = UNITS.get(uid)
    if u is None:
        return fail(404, 'no such unit')
    rel = [v for v in SEED['units'] if v is not u and v['ds'] == u['ds']
           and (set(v['tags']) & set(u['tags']) or set(v['menus']) & set(u['menus']))]
    rel.sort(key=lambda v: -like_count(con, '1', v['unit_id'], v['saygood']))
    return ok(total=len(rel), units=[unit_json(con, v) for v in page(rel, q)])


def guide_json(con, g):
    return {'id': g['id'], 'title': g['title'], 'tt': g['tt'], 'routes': [
        {'title': r['title'], 'units': [unit_json(con, UNITS[i]) for i in r['units']]} for r in g['routes']]}


@route('GET', r'/1/tour/guide/search')
def guide_search(con, q):
    tt = inum(q, 'tt', 1)
    best = min(abs(g['tt'] - tt) for g in SEED['guides'])
    gs = [g for g in SEED['guides'] if abs(g['tt'] - tt) == best]
    first = lambda g: UNITS[g['routes'][0]['units'][0]]
    gs.sort(key=lambda g: dist(fnum(q, 'lat'), fnum(q, 'lng'), float(first(g)['latitude']), float(first(g)['longitude'])))
    return ok(total=len(gs), guides=[guide_json(con, g) for g in gs])


@route('GET', r'/1/tour/guide/(\w+)')
def guide(con, q, gid):
    gs = [guide_json(con, g) for g in SEED['guides'] if g['id'] == gid]
    return ok(total=len(gs), guides=gs) if gs else fail(404, 'no such guide')


def posts_of(q):
    rid = q.get('rid')
    if rid:
        return [p for p in SEED['posts'] if rid in (p['app'], p['unit'])]
    return [p for p in SEED['posts'] if p['ds'] == q.get('ds')]


def newest(posts):
    return sorted(posts, key=lambda p: (p['createdAt'], p['id']), reverse=True)


@route('GET', r'/1/post/list')
def post_list(con, q):
    posts = posts_of(q)
    if 'tag' in q:
        posts = [p for p in posts if inum(q, 'tag', 0) in p['tags']]
    else:
        posts = [p for p in posts if p['menu'] == inum(q, 'menu', 0)]
    kw = q.get('keyword', '').strip()
    if kw:
        posts = [p for p in posts if kw in p['title'] or kw in p['content']]
    posts = newest(posts)
    return ok(total=len(posts), posts=[post_json(p) for p in page(posts, q)])


@route('GET', r'/1/post/number')
def post_number(con, q):
    t = q.get('time', '')
    n = [p for p in posts_of(q) if p['menu'] == inum(q, 'menu', 0) and p['createdAt'] + ' 00:00:00' > t]
    return ok(number=len(n))


@route('GET', r'/1/post/zixun')
def zixun(con, q):
    key = 'app' if q.get('dr') == 'app' else 'unit'
    posts = [p for p in SEED['posts'] if p['menu'] == inum(q, 'menu', 0) and p[key] == q.get('rid')]
    return ok(total=len(posts), posts=[post_json(p) for p in newest(posts)])


@route('GET', r'/1/tag/(\d+)/children')
def tag_children(con, q, tid):
    tags = [dict((k, t.get(k)) for k in ('id', 'title', 'brief', 'imageUrl'))
            for t in SEED['tags'] if t.get('parent') == int(tid)]
    return ok(total=len(tags), tags=page(tags, q))


@route('GET', r'/1/comment/list')
def comment_list(con, q):
    rows = con.execute('select c.*, u.nickname, u.avatar from comments c join users u on u.id=c.user '
                       'where c.type=? and c.rid=? order by c.id desc', (q.get('type'), q.get('rid'))).fetchall()
    cs = [{'id': str(r['id']), 'content': r['content'], 'time': r['time'],
           'user': {'nickname': r['nickname'], 'avatar': r['avatar']}} for r in rows]
    return ok(total=len(cs), comments=page(cs, q))


@route('POST', r'/1/comment')
def comment(con, q):
    u = user_by_token(con, q.get('token'))
    if u is None:
        return fail(2, '请先登录')
    if not q.get('content', '').strip() or q.get('type') not in ('unit', 'post', 'image'):
        return fail(1, '评论内容不能为空')
    con.execute('insert into comments(type, rid, user, content, time) values(?,?,?,?,?)',
                (q['type'], q.get('rid'), u['id'], q['content'].strip(), now()))
    con.commit()
    return ok()


def like_base(con, typ, rid):
    if typ == '1' and rid in UNITS:
        return UNITS[rid]['saygood']
    if typ == '4' and app_by_id(rid):
        return app_by_id(rid)['saygood']
    if typ == '3' and re.match(r'm\d+$', rid or ''):
        return 0 if int(rid[1:]) < len(SEED['meijing']) else None
    if typ == '3':
        r = con.execute('select saygood from pics where id=?', (rid,)).fetchone()
        return r[0] if r else None
    return None


@route('POST', r'/1/like')
def like(con, q):
    u = user_by_token(con, q.get('token'))
    if u is None:
        return fail(2, '请先登录')
    typ, rid = q.get('type'), q.get('id')
    base = like_base(con, typ, rid)
    if base is None:
        return fail(404, '没有这个内容')
    try:
        con.execute('insert into likes values(?,?,?)', (typ, rid, u['id']))
        con.commit()
    except sqlite3.IntegrityError:
        return fail(1, '您已经赞过了')
    return ok(saygood=str(like_count(con, typ, rid, base)), errorMessage='点赞成功')


def liked(con, rid, user):
    return user is not None and con.execute('select 1 from likes where type=? and rid=? and user=?',
                                            ('3', rid, user['id'])).fetchone() is not None


def pic_json(con, r, user):
    url = '%s/1/upload/%s' % (C, r['file']) if r['file'] else img('pic_%d' % r['id'])
    owner = con.execute('select nickname, avatar from users where id=?', (r['user'],)).fetchone()
    return {'id': str(r['id']), 'title': r['title'], 'url': url, 'createdAt': r['createdAt'],
            'saygood': str(like_count(con, '3', str(r['id']), r['saygood'])), 'liked': int(liked(con, str(r['id']), user)),
            'mine': int(user is not None and user['id'] == r['user']),
            'fileInfo': json.dumps({'address': {'street': r['street']}}, ensure_ascii=False),
            'user': {'nickname': r['author'] or owner['nickname'], 'avatar': owner['avatar']}}


@route('GET', r'/1/pic/list')
def pic_list(con, q):
    user = user_by_token(con, q.get('token'))
    rows = con.execute('select * from pics where attachType=? and rid=? order by createdAt desc, id desc',
                       (q.get('attachType'), q.get('id'))).fetchall()
    return ok(total=len(rows), pics=[pic_json(con, r, user) for r in page(rows, q)])


@route('GET', r'/1/pic/meijing')
def meijing(con, q):
    user = user_by_token(con, q.get('token'))
    ms = [(i, m) for i, m in enumerate(SEED['meijing']) if m['rid'] == q.get('id')]
    pics = [{'id': 'm%d' % i, 'title': m['title'], 'url': img('meijing_%d' % i), 'createdAt': m['createdAt'],
             'saygood': str(like_count(con, '3', 'm%d' % i, 0)), 'liked': int(liked(con, 'm%d' % i, user)), 'mine': 0,
             'fileInfo': json.dumps({'address': {'street': m['street']}}, ensure_ascii=False)} for i, m in ms]
    return ok(total=len(pics), pics=page(pics, q))


@route('POST', r'/1/pic/upload')
def pic_upload(con, q):
    u = user_by_token(con, q.get('token'))
    if u is None:
        return fail(2, '请先登录')
    data = q.get('file')
    if not isinstance(data, bytes) or not data or not q.get('title'):
        return fail(1, '没有图片或标题')
    typ, rid = q.get('type'), q.get('id')
    target = UNITS.get(rid) if typ == '2' else app_by_id(rid)
    street = (target.get('address') or target.get('title')) if target else ''
    cur = con.execute('insert into pics(attachType, rid, user, title, author, street, createdAt, saygood) '
                      'values(?,?,?,?,?,?,?,0)', (typ, rid, u['id'], q['title'], q.get('author', ''), street, now()))
    pid = cur.lastrowid
    ext = os.path.splitext(q.get('name') or '')[1] or '.jpg'
    os.makedirs(os.path.join(RUN, 'uploads'), exist_ok=True)
    with open(os.path.join(RUN, 'uploads', '%d%s' % (pid, ext)), 'wb') as f:
        f.write(data)
    con.execute('update pics set file=? where id=?', ('%d%s' % (pid, ext), pid))
    con.commit()
    return ok(pic=pic_json(con, con.execute('select * from pics where id=?', (pid,)).fetchone(), u))


@route('POST', r'/1/pic/delete')
def pic_delete(con, q):
    u = user_by_token(con, q.get('token'))
    if u is None:
        return fail(2, '请先登录')
    r = con.execute('select * from pics where id=?', (q.get('id'),)).fetchone()
    if r is None or r['user'] != u['id']:
        return fail(1, '只能删除自己的图片')
    con.execute('delete from pics where id=?', (r['id'],))
    con.execute('delete from likes where type=? and rid=?', ('3', str(r['id'])))
    con.commit()
    if r['file']:
        try:
            os.remove(os.path.join(RUN, 'uploads', r['file']))
        except OSError:
            pass
    return ok()


@route('GET', r'/1/user/check')
def user_check(con, q):
    r = con.execute('select 1 from users where email=?', (q.get('email', '').strip(),)).fetchone()
    return ok(exist=1 if r else 0)


@route('POST', r'/1/user/login')
def user_login(con, q):
    r = con.execute('select * from users where email=?', (q.get('email', '').strip(),)).fetchone()
    if r is None:
        return fail(2, '此邮箱不存在')
    if r['password'] != pw_hash(q.get('password', '')):
        return fail(1, '密码错误')
    return login(con, r)


@route('POST', r'/1/user/register')
def user_register(con, q):
    e, pw, nick = (q.get(k, '').strip() for k in ('email', 'password', 'nickname'))
    if not (e and pw and nick) or '@' not in e:
        return fail(3, '信息不完整')
    if con.execute('select 1 from users where email=?', (e,)).fetchone():
        return fail(1, '此邮箱已注册')
    con.execute('insert into users(email, password, nickname) values(?,?,?)', (e, pw_hash(pw), nick))
    return login(con, con.execute('select * from users where email=?', (e,)).fetchone())


@route('POST', r'/1/user/sns')
def user_sns(con, q):
    if not q.get('uid') or not q.get('access_token'):
        return fail(1, '缺少平台账号')
    sns = '%s:%s' % (q.get('type'), q['uid'])
    r = con.execute('select * from users where sns=?', (sns,)).fetchone()
    if r is None:
        con.execute('insert into users(sns, nickname, avatar) values(?,?,?)', (sns, q.get('nickname'), q.get('avatar')))
        r = con.execute('select * from users where sns=?', (sns,)).fetchone()
    return login(con, r)


@route('POST', r'/1/user/password/reset')
def password_reset(con, q):
    e = q.get('email', '').strip()
    if not con.execute('select 1 from users where email=?', (e,)).fetchone():
        return fail(1, '此邮箱并未被注册')
    code = '%06d' % random.randint(0, 999999)
    con.execute('insert or replace into codes values(?,?)', (e, code))
    con.commit()
    with open(os.path.join(RUN, 'outbox.txt'), 'a', encoding='utf-8') as f:
        f.write('To: %s\nSubject: 密码重置验证码\nDate: %s\n\n您的验证码是 %s\n\n' % (e, now(), code))
    return ok()


def code_ok(con, q):
    r = con.execute('select code from codes where email=?', (q.get('email', '').strip(),)).fetchone()
    return r is not None and r[0] == q.get('code', '').strip()


@route('POST', r'/1/user/password/token')
def password_token(con, q):
    return ok() if code_ok(con, q) else fail(1, '验证码错误')


@route('POST', r'/1/user/password')
def password_set(con, q):
    pw = q.get('password', '')
    if not code_ok(con, q) or not 5 <= len(pw) <= 12:
        return fail(1, '验证码错误或密码长度不正确')
    e = q['email'].strip()
    con.execute('update users set password=?, token=null where email=?', (pw_hash(pw), e))
    con.execute('delete from codes where email=?', (e,))
    con.commit()
    return ok()


# ---------------------------------------------------------------- files (no source/ds needed)
def post_page(pid):
    p = next((p for p in SEED['posts'] if p['id'] == pid), None)
    if p is None:
        return None
    links = ''.join('<p><a href="%s/1/link/atdetail/%s">%s</a></p>' % (C, quote(json.dumps(
        {'unit_id': UNITS[i]['unit_id'], 'unit_type': int(UNITS[i]['unit_type'])})), UNITS[i]['unit_name'])
        for i in map(str, p['units']))
    if p['units']:
        links += '<p><a href="%s/1/link/atmap/%s">在地图上查看</a></p>' % (C, quote(json.dumps(
            [{'unit_id': int(i)} for i in p['units']])))
    return ('<html><head><meta charset="utf-8"><title>%s</title></head><body><h3>%s</h3><p>%s</p>'
            '<img src="%s"/><p>%s</p>%s</body></html>' % (p['title'], p['title'], p['createdAt'],
            img('post_%s' % pid), p['content'], links)).encode()


def file_answer(path, q):
    m = re.match(r'/1/img/([\w.-]+)\.png$', path)
    if m:
        return 'image/png', png(m.group(1), inum(q, 'w', 200))
    m = re.match(r'/1/upload/([\w.-]+)$', path)
    if m and os.path.exists(os.path.join(RUN, 'uploads', m.group(1))):
        return 'image/jpeg', open(os.path.join(RUN, 'uploads', m.group(1)), 'rb').read()
    m = re.match(r'/1/app/(\w+)/data\.zip$', path)
    if m and 'package' in APPS.get(m.group(1), {}):
        return 'application/zip', package_zip(APPS[m.group(1)])
    m = re.match(r'/1/app/(\w+)/audio/(background|brief)/(\d+)\.mp3$', path)
    if m and 'package' in APPS.get(m.group(1), {}):
        return 'audio/mpeg', wav(0.5, 300 + 40 * int(m.group(3)))
    m = re.match(r'/1/post/(\w+)\.html$', path)
    if m:
        page_ = post_page(m.group(1))
        return ('text/html; charset=utf-8', page_) if page_ else None
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def answer(self, method):
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if method == 'POST':
            n = int(self.headers.get('Content-Length') or 0)
            body = self.rfile.read(n)
            ctype = self.headers.get('Content-Type', '')
            if ctype.startswith('multipart/form-data'):
                msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
                    b'Content-Type: ' + ctype.encode() + b'\r\n\r\n' + body)
                for part in msg.iter_parts():
                    name = part.get_param('name', header='content-disposition')
                    data = part.get_payload(decode=True)
                    q[name] = data if part.get_filename() else data.decode('utf-8')
            else:
                q.update({k: v[0] for k, v in parse_qs(body.decode('utf-8')).items()})
        for m, rx, f in ROUTES:
            mt = rx.match(url.path)
            if mt and m == method:
                if not q.get('source') or not q.get('ds'):
                    return 'application/json', fail(400, 'source and ds are required')
                con = db()
                try:
                    return 'application/json', f(con, q, *mt.groups())
                finally:
                    con.close()
        return file_answer(url.path, q) if method == 'GET' else None

    def send(self, method, head=False):
        try:
            res = self.answer(method)
        except Exception as e:  # a bug in a handler answers 500, the server keeps running
            import traceback
            traceback.print_exc()
            res = 'application/json', {'result': 500, 'errorMessage': str(e)}
        if res is None:
            self.send_response(404)
            self.send_header('Content-Length', '0')
            self.end_headers()
            return
        ctype, body = res
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode('utf-8')
            ctype = 'application/json; charset=utf-8'
        self.send_response(200)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if not head:
            self.wfile.write(body)

    def do_GET(self):
        self.send('GET')

    def do_HEAD(self):
        self.send('GET', head=True)

    def do_POST(self):
        self.send('POST')

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.command, self.path))


def main():
    cert, key = make_cert()
    init_db('--reset' in sys.argv)
    httpd = ThreadingHTTPServer((os.environ.get('BACKEND_HOST', '127.0.0.1'), PORT), Handler)
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(cert, key)
    httpd.socket = ctx.wrap_socket(httpd.socket, server_side=True)
    print('trust store: %s (password changeit)' % os.path.join(RUN, 'truststore.jks'))
    print('ready', flush=True)
    httpd.serve_forever()


if __name__ == '__main__':
    main()
