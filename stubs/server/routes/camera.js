// Stand-in for the app's backend: the document camera's upload URLs (CameraActivity, opened by the
// web page's djweb://camera?serverUrl=...&trace_url=...).
// PATCH /camera/ocr takes {image (Base64 JPEG), type, angle, left, top, recogErrCnt, serverErrCnt}
// and stores the attempt. No text is read: a picture that is a whole JPEG counts as recognized.
// The failure count comes from the stored attempts of this device and type since the app began a
// new series (it sends recogErrCnt 0 from a fresh camera screen).
// POST /camera/trace stores the screen's diagnostic log.
const express = require('express');
const { MASTER } = require('../lib');

const header = (req, name) => req.get(`x-dangjib-${name}`) || undefined;
const deviceKey = (req) => header(req, 'installation-id') || header(req, 'session-token') || req.ip;

// The texts the app shows: a retry line on failures 1 and 3, a popup on 2 and from 4 on.
const RETRY = ['인식이 안돼요! 다시 찍어주세요'];
const SECOND = ['인식이 안돼요', '빛이 반사되지 않게', '테두리에 맞춰 다시 찍어주세요', '확인'];
const REPEATED = ['문제가 발생했어요', '인식을 할 수 없습니다', '회사로 문의해주세요', '확인'];
const SERVER = ['서버에서 사진을 받지 못했어요', '사진 정보가 없습니다', '다시 찍어주세요', '확인'];

function isWholeJpeg(bytes) {
  return bytes.length > 4 && bytes[0] === 0xff && bytes[1] === 0xd8 && bytes[2] === 0xff
    && bytes[bytes.length - 2] === 0xff && bytes[bytes.length - 1] === 0xd9;
}

function texts([title, contentFirst, contentSecond, buttonText]) {
  return { title, contentFirst, contentSecond, buttonText };
}

async function failuresInSeries(key, type) {
  const attempts = await new Parse.Query('OcrAttempt').equalTo('device', key).equalTo('type', type)
    .descending('createdAt').limit(100).find(MASTER);
  let failures = 0;
  for (const attempt of attempts) {
    if (!attempt.get('recognized')) failures += 1;
    if (attempt.get('sentRecogErrCnt') === 0) break;
  }
  return failures;
}

async function ocr(req, res) {
  const { image, type } = req.body || {};
  const sentRecogErrCnt = Number(req.body?.recogErrCnt) || 0;
  const serverErrCnt = Number(req.body?.serverErrCnt) || 0;
  if (typeof image !== 'string' || !type) {
    // Nothing to read: a server-side failure, counted on from the app's own count.
    return res.json({ result: { ocrResult: {
      response: false, type: 'error', ...texts(SERVER), recogErrCnt: sentRecogErrCnt, serverErrCnt: serverErrCnt + 1,
    } } });
  }
  const key = deviceKey(req);
  const recognized = isWholeJpeg(Buffer.from(image, 'base64'));
  await new Parse.Object('OcrAttempt').save({
    device: key, type, recognized, sentRecogErrCnt, size: image.length,
    angle: Number(req.body.angle) || 0, left: Number(req.body.left) || 0, top: Number(req.body.top) || 0,
  }, MASTER);
  const recogErrCnt = await failuresInSeries(key, type);
  if (recognized) {
    return res.json({ result: { ocrResult: { response: true, type, recogErrCnt, serverErrCnt } } });
  }
  const shown = recogErrCnt === 2 ? SECOND : recogErrCnt >= 4 ? REPEATED : RETRY;
  res.json({ result: { ocrResult: {
    response: true, type: 'error', ...texts(shown), recogErrCnt, serverErrCnt,
  } } });
}

async function trace(req, res) {
  const log = String((req.body || {}).log || '');
  const saved = await new Parse.Object('CameraTrace').save({ device: deviceKey(req), log }, MASTER);
  res.json({ result: { traceId: saved.id, lines: log.split('\n').length } });
}

module.exports = (app) => {
  const router = express.Router();
  router.use(express.json({ limit: '20mb' }));
  router.patch('/ocr', ocr);
  router.post('/trace', trace);
  app.use('/camera', router);
};
