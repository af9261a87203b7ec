// Stand-in for the app's backend: Parse cloud code. This file holds the functions of the start and
// login area; every other .js file in this folder is loaded after it (one file per area of the app).
const fs = require('fs');
const path = require('path');
const { MASTER, requireUser, providerOf, logIn, saveInstallation } = require('../lib');

// a_LoginActivity: {username, password} -> {sessionToken}
Parse.Cloud.define('providerLogIn', async (request) => ({
  sessionToken: await logIn(request.params.username, request.params.password),
}));

// a_LoginActivity, SessionCallback: the caller's provider object (HouseCleanCleaner, ...).
Parse.Cloud.define('getProvider', async (request) => {
  const found = await providerOf(requireUser(request));
  if (!found) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'Not a provider');
  return found.provider;
});

// LogOutUtils.postInstallation: {actor, installation:{installationId, deviceToken, ...}, deviceInfo}
Parse.Cloud.define('postInstallation', async (request) => {
  const { installation = {}, deviceInfo, actor } = request.params;
  const { installationId, ...fields } = installation;
  const saved = await saveInstallation(installationId || request.installationId,
    { ...fields, deviceInfo, actor }, request.user);
  return { objectId: saved.id, installationId: saved.get('installationId') };
});

// LogOutUtils.logOutInstallation: {installationId} -> {isOk}. Detaches the installation from the
// caller so it gets no more pushes; the app then ends its session itself.
Parse.Cloud.define('logOut', async (request) => {
  const user = requireUser(request);
  const installation = await new Parse.Query(Parse.Installation)
    .equalTo('installationId', request.params.installationId || '').first(MASTER);
  const owner = installation && installation.get('user');
  if (owner && owner.id !== user.id) return { isOk: false };
  if (owner) {
    installation.unset('user');
    await installation.save(null, MASTER);
  }
  return { isOk: true };
});

// parse-server finds a dotted name (provider.getReservation) only inside a namespace object,
// which it stores when one is defined under the namespace's own name; one for each the app calls.
for (const namespace of ['provider', 'provider.HouseClean', 'dayBase', 'HouseClean', 'MoveClean']) {
  Parse.Cloud.define(namespace, Object.create(null));
}

for (const file of fs.readdirSync(__dirname).sort()) {
  if (file.endsWith('.js') && file !== 'main.js') require(path.join(__dirname, file));
}
