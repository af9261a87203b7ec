// Stand-in for the app's backend: parse-server (mounted at /parse, cloud code in cloud/) and the
// app's own routes (every module in routes/ is handed the express app) on one HTTP server.
// `httpServer` is exported so that a WebSocket server can be attached to it.
const fs = require('fs');
const http = require('http');
const path = require('path');
const express = require('express');
const { ParseServer } = require('parse-server');
const config = require('./config');

const app = express();
const httpServer = http.createServer(app);

async function main() {
  // Uploaded Parse files go to <dataDir>/files.
  fs.mkdirSync(config.dataDir, { recursive: true });
  process.chdir(config.dataDir);
  const parseServer = new ParseServer({
    appId: config.appId,
    clientKey: config.clientKey,
    javascriptKey: config.clientKey, // for the seed's Parse JS SDK
    masterKey: config.masterKey,
    databaseURI: config.databaseURI,
    serverURL: config.serverURL,
    publicServerURL: config.serverURL,
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: { module: '@parse/fs-files-adapter' },
    encodeParseObjectInCloudFunction: true,
    enableInsecureAuthAdapters: false,
  });
  await parseServer.start();
  app.use('/parse', parseServer.app);
  const routes = path.join(__dirname, 'routes');
  for (const file of fs.readdirSync(routes).sort()) {
    if (file.endsWith('.js')) require(path.join(routes, file))(app, httpServer);
  }
  await new Promise((resolve) => httpServer.listen(config.port, '127.0.0.1', resolve));
  console.log(`stub server on ${config.publicURL}, Parse at ${config.serverURL}`);
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});

module.exports = { app, httpServer };
