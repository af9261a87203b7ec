// Stand-in for the app's backend: lookups shared by the cloud functions and the REST routes.
// Runs inside the server, where parse-server has set up the global Parse SDK.
const crypto = require('crypto');

const APP = 'com.calnotix.dangjib.cleaner';
// The _User pointer that names a provider's category, in the order the app checks them.
const CATEGORY_KEYS = [
  ['houseCleanCleaner', 'HC'],
  ['moveCleanProvider', 'MC'],
  ['dayBaseProvider', 'MO'],
  ['timeBaseProvider', 'MO'],
  ['whiteAppliance', 'WA'],
];
// The main screen the app opens for each category.
const MAIN_ACTIVITY = {
  HC: `${APP}.home_cleaning.b0_MainActivity`,
  MC: `${APP}.move_cleaning.b0_MainActivity`,
  MO: `${APP}.champagne.MainActivity`,
  WA: `${APP}.white_appliance.b0_MainActivity`,
};
const MASTER = { useMasterKey: true };

/** The _User of a live session token, or null. */
async function sessionUser(token) {
  if (!token) return null;
  const session = await new Parse.Query(Parse.Session)
    .equalTo('sessionToken', token).include('user').first(MASTER);
  if (!session || !session.get('user')) return null;
  const expiresAt = session.get('expiresAt');
  return expiresAt && expiresAt < new Date() ? null : session.get('user');
}

/** The caller of a cloud function, or error 209 as Parse gives for a bad session. */
function requireUser(request) {
  if (!request.user) throw new Parse.Error(Parse.Error.INVALID_SESSION_TOKEN, 'Invalid session token');
  return request.user;
}

/** {key, code, provider} for a user that is a provider, else null. */
async function providerOf(user) {
  for (const [key, code] of CATEGORY_KEYS) {
    const pointer = user.get(key);
    if (pointer) return { key, code, provider: await pointer.fetch(MASTER) };
  }
  return null;
}

function codeError(code) {
  return new Parse.Error(Parse.Error.SCRIPT_FAILED, JSON.stringify({ code }));
}

/** Logs in and returns the new session token; fails with {code:1001} (no such user) or {code:1008}. */
async function logIn(username, password) {
  const user = await new Parse.Query(Parse.User).equalTo('username', username || '').first(MASTER);
  if (!user) throw codeError(1001);
  try {
    return (await Parse.User.logIn(username, password || '')).getSessionToken();
  } catch (e) {
    throw e.code === Parse.Error.OBJECT_NOT_FOUND ? codeError(1008) : e;
  }
}

/** Finds the _Installation with this id, or makes one (with a new id when none is given), and stores the fields. */
async function saveInstallation(installationId, fields, user) {
  let installation = installationId && await new Parse.Query(Parse.Installation)
    .equalTo('installationId', installationId).first(MASTER);
  if (!installation) {
    installation = new Parse.Installation();
    installation.set('installationId', installationId || crypto.randomUUID());
  }
  for (const [name, value] of Object.entries(fields)) {
    if (value !== undefined && value !== null && value !== '') installation.set(name, value);
  }
  if (user) installation.set('user', user);
  return installation.save(null, MASTER);
}

/** Drops null and undefined values: the app's readers fail on a JSON null. */
function compact(object) {
  return Object.fromEntries(Object.entries(object).filter(([, v]) => v !== undefined && v !== null));
}

const pointer = (object) => ({ className: object.className, objectId: object.id });

function formatCount(n) {
  return String(n).replace(/\B(?=(\d{3})+(?!\d))/g, ',');
}

// Seed helper: the row of className matching keys, created when missing, set to keys and fields.
async function upsert(Parse, MASTER, className, keys, fields) {
  const query = new Parse.Query(className);
  for (const [name, value] of Object.entries(keys)) query.equalTo(name, value);
  const row = await query.first(MASTER) || new Parse.Object(className);
  row.set({ ...keys, ...fields });
  return row.save(null, MASTER);
}

module.exports = {
  upsert, CATEGORY_KEYS, MAIN_ACTIVITY, MASTER,
  sessionUser, requireUser, providerOf, codeError, logIn, saveInstallation, compact, pointer, formatCount,
};
