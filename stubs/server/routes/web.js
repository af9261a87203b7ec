// Stand-in for the app's backend: the web pages the app shows in its WebView (WebBridgeFragment).
// /web/login signs a provider in and hands the session to the app through djweb:// commands;
// /web/:category/:page is the plain page behind each web tab named in the stored tab config.
const express = require('express');
const { logIn } = require('../lib');

const escape = (s) => String(s).replace(/[&<>"']/g, (c) => `&#${c.charCodeAt(0)};`);
const page = (title, body) => `<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1"><title>${escape(title)}</title></head>
<body style="font-family:sans-serif;margin:24px"><h2>${escape(title)}</h2>${body}</body></html>`;

function loginForm(message) {
  return page('로그인', `${message ? `<p style="color:#c00">${escape(message)}</p>` : ''}
<form method="post" action="/web/login">
<p><input name="username" placeholder="아이디" autocomplete="username"></p>
<p><input name="password" type="password" placeholder="비밀번호" autocomplete="current-password"></p>
<p><button type="submit">로그인</button></p></form>`);
}

const LOGIN_ERRORS = { 1001: '등록되지 않은 아이디입니다.', 1008: '비밀번호가 맞지 않습니다.' };

async function postLogin(req, res) {
  const { username, password } = req.body || {};
  let token;
  try {
    token = await logIn(username, password);
  } catch (e) {
    let code;
    try { ({ code } = JSON.parse(e.message)); } catch (ignored) { /* not a login error */ }
    return res.status(401).send(loginForm(LOGIN_ERRORS[code] || '로그인하지 못했습니다.'));
  }
  // The app keeps the session (session/become), then starts over at its launcher, whose
  // configure call now finds the session.
  const steps = [
    `djweb://session/become?session=${encodeURIComponent(token)}`,
    'djweb://restart?class=com.calnotix.dangjib.cleaner.common.InitialActivity',
  ];
  const next = `djweb://multiple?size=${steps.length}${steps
    .map((step, i) => `&${i + 1}=${encodeURIComponent(step)}`).join('')}`;
  res.send(page('로그인되었습니다', `<p><a id="next" href="${escape(next)}">계속</a></p>
<script>location.href = document.getElementById('next').href;</script>`));
}

// The plain page behind a web tab or link of the stored config; it offers log-out.
function tabPage(req, res) {
  const { category, name } = req.params;
  res.send(page(`${category} ${name}`, '<p><a href="djweb://logout">로그아웃</a></p>'));
}

module.exports = (app) => {
  const router = express.Router();
  router.get('/login', (req, res) => res.send(loginForm()));
  router.post('/login', express.urlencoded({ extended: false }), postLogin);
  router.get('/:category/:name', tabPage);
  app.use('/web', router);
};
