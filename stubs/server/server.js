// Stand-in for the app's server, which cannot be had here: a small working replacement on this
// machine. One node:http server carries the REST routes (users, picture upload and download) and
// Socket.IO (pairing two strangers and relaying their chat). State lives in memory.
const http = require('node:http');
const crypto = require('node:crypto');
const { Server } = require('socket.io');

const HOST = '127.0.0.1';
const PORT = Number(process.env.PORT) || 3000;

const users = new Map(); // id -> user
const signed = new Set(); // filenames handed out by GET /sign_upload
const images = new Map(); // filename -> JPEG bytes

function send(res, status, body, type = 'application/json') {
  res.writeHead(status, { 'Content-Type': type });
  res.end(type === 'application/json' ? JSON.stringify(body) : body);
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', (chunk) => chunks.push(chunk));
    req.on('end', () => resolve(Buffer.concat(chunks)));
    req.on('error', reject);
  });
}

// Text from the app is JSON; anything else is null.
function parse(data) {
  if (typeof data !== 'string') return data && typeof data === 'object' ? data : null;
  try {
    const value = JSON.parse(data);
    return value && typeof value === 'object' ? value : null;
  } catch (e) {
    return null;
  }
}

// PUT /user: creates a user with a new id, or updates the one whose id the body carries. A
// nickname held by another user is refused.
function putUser(body, res) {
  const user = (parse(body.toString()) || {}).user;
  if (!user || typeof user !== 'object') return send(res, 400, { code: 400, status: 'Bad request' });
  const taken = [...users.values()].some((u) => u.username === user.username && u.id !== user.id);
  if (taken) return send(res, 409, { code: 409, status: 'User already exists' });
  if (!users.has(user.id)) user.id = crypto.randomUUID();
  users.set(user.id, user);
  send(res, 200, { code: 200, status: 'OK', user });
}

async function route(req, res) {
  const url = new URL(req.url, `http://${req.headers.host}`);
  const [, resource, name] = url.pathname.split('/').map(decodeURIComponent);
  if (req.method === 'PUT' && resource === 'user' && name === undefined) {
    return putUser(await readBody(req), res);
  }
  if (req.method === 'GET' && resource === 'user' && name) {
    return users.has(name) ? send(res, 200, users.get(name)) : send(res, 404, { code: 404, status: 'Not found' });
  }
  if (req.method === 'GET' && resource === 'sign_upload') {
    const filename = `${crypto.randomUUID()}.jpg`;
    signed.add(filename);
    return send(res, 200, { signed_request: `http://${req.headers.host}/upload/${filename}`, filename });
  }
  if (req.method === 'PUT' && resource === 'upload' && signed.has(name)) {
    images.set(name, await readBody(req));
    signed.delete(name);
    return send(res, 200, { filename: name });
  }
  if (req.method === 'GET' && resource === 'images' && images.has(name)) {
    return send(res, 200, images.get(name), 'image/jpeg');
  }
  send(res, 404, { code: 404, status: 'Not found' });
}

const server = http.createServer((req, res) => {
  route(req, res).catch(() => send(res, 500, { code: 500, status: 'Server error' }));
});

// Socket.IO: each socket carries its user's id in the user_id query. A waiting socket is paired
// with the next one that wants a user; both must answer have_user before they chat.
const io = new Server(server);
let waiting = null;

function userId(socket) {
  return socket.handshake.query.user_id;
}

function leave(socket) {
  if (waiting === socket) waiting = null;
  const partner = socket.data.partner;
  if (partner) {
    partner.data.partner = null;
    partner.data.confirmed = false;
    partner.emit('target_disconnected');
  }
  socket.data.partner = null;
  socket.data.confirmed = false;
}

io.on('connection', (socket) => {
  socket.on('want_user', () => {
    if (waiting && waiting !== socket && waiting.connected) {
      const other = waiting;
      waiting = null;
      socket.data.partner = other;
      other.data.partner = socket;
      socket.emit('found_user', { another_user_id: userId(other) });
      other.emit('found_user', { another_user_id: userId(socket) });
    } else {
      waiting = socket;
    }
  });

  socket.on('have_user', () => {
    const partner = socket.data.partner;
    if (!partner) return;
    socket.data.confirmed = true;
    if (partner.data.confirmed) {
      socket.emit('user_confirmation', { another_user_id: userId(partner) });
      partner.emit('user_confirmation', { another_user_id: userId(socket) });
    }
  });

  for (const event of ['rich_message', 'typing_notification', 'image']) {
    socket.on(event, (data) => {
      const payload = parse(data);
      if (payload && socket.data.partner) socket.data.partner.emit(event, payload);
    });
  }

  socket.on('received_rich_message', (data) => {
    const payload = parse(data);
    if (payload && socket.data.partner) {
      socket.data.partner.emit('delivery_rm_confirmed', { message_id: payload.message_id });
    }
  });

  socket.on('want_exit', () => leave(socket));
  socket.on('disconnect', () => leave(socket));
});

server.listen(PORT, HOST, () => console.log(`Stand-in server on http://${HOST}:${PORT}`));
