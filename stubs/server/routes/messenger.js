// Stand-in for the app's backend: the messenger (app/chat/MessengerManager, messenger/controller/*).
// REST, with the x-dangjib-* headers of ApiController:
//   GET  /provider/:category/chat              the caller's rooms, newest message first
//   GET  /provider/:category/chat/:id/info     one room
//   GET  /provider/:category/chat/:id?next=c   a page of messages, oldest first; next pages back
//   POST /provider/:category/chat/:id {text}   stores the caller's message
// WebSocket on /messenger (SocketController): the handshake carries the session token. The server
// pushes {service:"chat", action:"sent"|"read", payload} to the sockets of a room's provider, a
// "sent" for every stored message (from this API or written into ChatMessage by the other party),
// and takes {service:"chat", action:"read", payload:{opponent}} to mark the room read.
// Classes: ChatRoom {providerUser, category, roomId (the opponent; none for a row that only offers
// a call), name, notice, contact, color, isActive, isSystem, sentenceBundles, statusText} and
// ChatMessage {room, text, fromProvider, sentAt, readAt (set when the provider has read it)}.
const express = require('express');
const { WebSocketServer } = require('ws');
const config = require('../config');
const { MASTER, sessionUser } = require('../lib');

const PAGE = 20;
const sockets = new Map(); // _User id -> Set of open sockets

/** "오후 3:05" for today, else "12월 15일" (Seoul time, UTC+9). */
function timeLabel(date) {
  const seoul = (d) => new Date(d.getTime() + 9 * 3600000);
  const at = seoul(date);
  if (at.toISOString().slice(0, 10) !== seoul(new Date()).toISOString().slice(0, 10)) {
    return `${at.getUTCMonth() + 1}월 ${at.getUTCDate()}일`;
  }
  const hour = at.getUTCHours();
  return `${hour < 12 ? '오전' : '오후'} ${hour % 12 || 12}:${String(at.getUTCMinutes()).padStart(2, '0')}`;
}

const unreadQuery = (room) => new Parse.Query('ChatMessage')
  .equalTo('room', room).equalTo('fromProvider', false).doesNotExist('readAt');

async function unread(room) {
  const count = await unreadQuery(room).count(MASTER);
  return count ? String(count) : undefined;
}

function messageJson(message, room) {
  return {
    id: message.id, text: message.get('text'), opponent: room.get('roomId'), isMine: !!message.get('fromProvider'),
    sentAt: message.get('sentAt').toISOString(), timeLabel: timeLabel(message.get('sentAt')),
  };
}

async function roomJson(room) {
  const last = await new Parse.Query('ChatMessage').equalTo('room', room).descending('sentAt').first(MASTER);
  return {
    id: room.get('roomId'), name: room.get('name'), notice: room.get('notice'), contact: room.get('contact'),
    color: room.get('color') || '#000000', isActive: !!room.get('isActive'), isSystem: !!room.get('isSystem'),
    sentenceBundles: room.get('sentenceBundles'),
    status: room.get('statusText') ? { text: room.get('statusText') } : undefined,
    last: last && last.get('text'), timeLabel: last && timeLabel(last.get('sentAt')), unread: await unread(room),
    lastAt: last ? last.get('sentAt').getTime() : 0,
  };
}

function push(userId, frame) {
  const text = JSON.stringify({ version: 'v1', ...frame });
  for (const socket of sockets.get(userId) || []) socket.send(text);
}

// Every new message goes to its room's provider, wherever it was written.
Parse.Cloud.afterSave('ChatMessage', async ({ object, original }) => {
  if (original) return;
  const room = await object.get('room').fetch(MASTER);
  if (!room.get('roomId')) return;
  const payload = { ...messageJson(object, room), unread: await unread(room) };
  push(room.get('providerUser').id, { service: 'chat', action: 'sent', payload });
});

async function markRead(user, opponent) {
  const rooms = await new Parse.Query('ChatRoom').equalTo('providerUser', user).equalTo('roomId', opponent).find(MASTER);
  for (const room of rooms) {
    const messages = await unreadQuery(room).limit(1000).find(MASTER);
    for (const message of messages) message.set('readAt', new Date());
    await Parse.Object.saveAll(messages, MASTER);
  }
  if (rooms.length) push(user.id, { service: 'chat', action: 'read', payload: { opponent } });
}

const header = (req, name) => req.get(`x-dangjib-${name}`);

/** The caller from the x-dangjib-* headers, or a 401 reply. */
async function caller(req, res, next) {
  const user = header(req, 'application-id') === config.appId && header(req, 'client-key') === config.clientKey &&
    await sessionUser(header(req, 'session-token'));
  if (!user) return res.status(401).json({ success: false, message: '로그인이 필요합니다.' });
  req.user = user;
  next();
}

const roomQuery = (req) => new Parse.Query('ChatRoom')
  .equalTo('providerUser', req.user).equalTo('category', req.params.category);

async function findRoom(req, res, next) {
  req.room = await roomQuery(req).equalTo('roomId', req.params.id).first(MASTER);
  if (!req.room) return res.status(404).json({ success: false, message: '대화방을 찾을 수 없습니다.' });
  next();
}

async function rooms(req, res) {
  const list = await Promise.all((await roomQuery(req).limit(1000).find(MASTER)).map(roomJson));
  list.sort((a, b) => b.lastAt - a.lastAt);
  res.json({ success: true, result: { rooms: list.map(({ lastAt, ...room }) => room) } });
}

async function info(req, res) {
  const { lastAt, ...roomInfo } = await roomJson(req.room);
  res.json({ success: true, message: '', result: { roomInfo } });
}

async function chats(req, res) {
  const query = new Parse.Query('ChatMessage').equalTo('room', req.room).descending('sentAt').limit(PAGE + 1);
  const before = req.query.next && new Date(req.query.next);
  if (before && !Number.isNaN(before.getTime())) query.lessThan('sentAt', before);
  const rows = await query.find(MASTER);
  const page = rows.slice(0, PAGE).reverse();
  const next = rows.length > PAGE ? page[0].get('sentAt').toISOString() : null;
  res.json({ success: true, result: { chats: page.map((m) => messageJson(m, req.room)), next } });
}

async function send(req, res) {
  const text = req.body && typeof req.body.text === 'string' ? req.body.text.trim() : '';
  if (!text) return res.status(400).json({ success: false, message: '내용이 없습니다.' });
  if (!req.room.get('isActive')) return res.status(400).json({ success: false, message: '종료된 대화방입니다.' });
  const message = new Parse.Object('ChatMessage');
  message.setACL(new Parse.ACL());
  await message.save({ room: req.room, text, fromProvider: true, sentAt: new Date() }, MASTER);
  res.json({ success: true });
}

module.exports = (app, httpServer) => {
  const router = express.Router();
  router.use('/:category/chat', caller, express.json());
  router.get('/:category/chat', rooms);
  router.get('/:category/chat/:id/info', findRoom, info);
  router.get('/:category/chat/:id', findRoom, chats);
  router.post('/:category/chat/:id', findRoom, send);
  app.use('/provider', router);

  const wss = new WebSocketServer({ noServer: true });
  httpServer.on('upgrade', async (req, socket, head) => {
    if (new URL(req.url, 'http://localhost').pathname !== '/messenger') return;
    const keysOk = req.headers['x-dangjib-application-id'] === config.appId &&
      req.headers['x-dangjib-client-key'] === config.clientKey;
    const user = keysOk && await sessionUser(req.headers['x-dangjib-session-token']).catch(() => null);
    if (!user) {
      socket.end('HTTP/1.1 401 Unauthorized\r\nConnection: close\r\n\r\n');
      return;
    }
    wss.handleUpgrade(req, socket, head, (ws) => {
      if (!sockets.has(user.id)) sockets.set(user.id, new Set());
      sockets.get(user.id).add(ws);
      ws.on('close', () => sockets.get(user.id).delete(ws));
      ws.on('message', (data) => {
        let frame;
        try { frame = JSON.parse(data); } catch (e) { return; }
        const opponent = frame && frame.payload && frame.payload.opponent;
        if (frame.service === 'chat' && frame.action === 'read' && typeof opponent === 'string') {
          markRead(user, opponent).catch((e) => console.error(e));
        }
      });
    });
  });
};
