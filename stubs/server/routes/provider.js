// Stand-in for the app's backend: the app's own REST API under /provider (InstallationRepository).
// Every call carries the x-dangjib-* headers; the settings come from the stored Parse Config.
const express = require('express');
const config = require('../config');
const {
  CATEGORY_KEYS, MAIN_ACTIVITY, MASTER,
  sessionUser, providerOf, saveInstallation, compact, pointer, formatCount,
} = require('../lib');

const PROVIDER_FIELDS = ['career', 'agent', 'reviewGradeAverage', 'reviewCountSum', 'age',
  'bestReview', 'serviceCount', 'actingArea', 'introduce'];

const header = (req, name) => req.get(`x-dangjib-${name}`) || undefined;

function checkKeys(req, res, next) {
  if (header(req, 'application-id') !== config.appId || header(req, 'client-key') !== config.clientKey) {
    return res.status(401).json({ error: 'unauthorized' });
  }
  next();
}

// POST creates, PATCH updates the installation named by x-dangjib-installation-id; both create
// the row when the id is unknown.
async function installations(req, res) {
  const body = req.body || {};
  const installation = await saveInstallation(header(req, 'installation-id'), {
    deviceType: header(req, 'device-type'),
    appIdentifier: header(req, 'app-identifier'),
    appVersion: header(req, 'app-display-version'),
    appBuildVersion: header(req, 'app-build-version'),
    osVersion: header(req, 'os-version'),
    appName: body.appName,
    parseVersion: body.parseVersion,
    localeIdentifier: body.localeIdentifier,
    timeZone: body.timeZone,
    deviceInfo: body.deviceInfo,
  }, await sessionUser(header(req, 'session-token')));
  res.json({ result: { installationId: installation.get('installationId') } });
}

/** The number shown on the splash: services done by all providers. */
async function serviceTotal() {
  const classes = new Set(CATEGORY_KEYS.map(([key]) => key[0].toUpperCase() + key.slice(1)));
  let total = 0;
  for (const className of classes) {
    const rows = await new Parse.Query(className).select('serviceCount').limit(10000).find(MASTER);
    total += rows.reduce((sum, row) => sum + (row.get('serviceCount') || 0), 0);
  }
  return formatCount(total);
}

function sessionJson(token, user, { key, code, provider }) {
  return {
    sessionToken: token,
    serviceCode: code,
    user: compact({
      ...pointer(user), userFullName: user.get('userFullName'), phone: user.get('phone'),
      username: user.get('username'), [key]: pointer(provider),
    }),
    provider: compact({
      ...pointer(provider),
      ...Object.fromEntries(PROVIDER_FIELDS.map((name) => [name, provider.get(name)])),
      user: pointer(user),
    }),
  };
}

async function configure(req, res) {
  const settings = await Parse.Config.get(MASTER);
  const required = settings.get('android_provider_requiredVersionCode');
  if (required && Number(header(req, 'app-build-version')) < required) {
    return res.json({ result: { update: compact({
      marketUri: settings.get('android_provider_marketUri'),
      marketUrl: settings.get('android_provider_marketUrl'),
      directUpdate: settings.get('android_provider_directUpdate'),
    }) } });
  }
  const token = header(req, 'session-token');
  const user = await sessionUser(token);
  const found = user && await providerOf(user);
  const result = {
    hit: await serviceTotal(),
    splashTitle: settings.get('provider_splashTitle'),
    config: settings.get('provider_config'),
  };
  if (found) {
    result.session = sessionJson(token, user, found);
    result.direct = MAIN_ACTIVITY[found.code];
  } else {
    // A signed-in user who is no provider (an applicant) keeps the session for the web pages.
    if (user) result.applicantToken = token;
    result.direct = `${config.publicURL}/web/login`;
  }
  res.json({ result: compact(result) });
}

// Express 5 passes a rejected promise on to the error handler.
module.exports = (app) => {
  const router = express.Router();
  router.use(checkKeys, express.json({ limit: '10mb' }));
  router.route('/installations').post(installations).patch(installations);
  router.get('/configure', configure);
  app.use('/provider', router);
};
