// Stand-in for the app's backend: settings shared by the server, the seed and token.js.
// Every value can be overridden from the environment; the defaults are for this machine only.
const port = Number(process.env.PORT || 1337);
const publicURL = process.env.PUBLIC_URL || `http://localhost:${port}`;

module.exports = {
  port,
  publicURL,
  serverURL: `${publicURL}/parse`,
  appId: process.env.APP_ID || 'dangjib-dev',
  clientKey: process.env.CLIENT_KEY || 'dangjib-client-dev',
  masterKey: process.env.MASTER_KEY || 'dangjib-master-dev',
  databaseURI: process.env.DATABASE_URI ||
    `postgres://postgres@localhost:${process.env.PGPORT || 55432}/${process.env.PGDATABASE || 'dangjib'}`,
  dataDir: process.env.DATA_DIR || `${__dirname}/.data`,
};
