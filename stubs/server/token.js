// Stand-in for the app's backend: prints the seeded session token of one category's provider.
// Usage: node token.js HC|MC|MO|WA   (run seed.js first; start.sh does)
const fs = require('fs');
const path = require('path');
const config = require('./config');

const code = (process.argv[2] || '').toUpperCase();
const file = path.join(config.dataDir, 'sessions.json');
const sessions = fs.existsSync(file) ? JSON.parse(fs.readFileSync(file, 'utf8')) : {};
if (!sessions[code]) {
  console.error(`usage: node token.js ${Object.keys(sessions).join('|') || 'HC|MC|MO|WA'} (no session for "${code}" in ${file})`);
  process.exit(1);
}
console.log(sessions[code].sessionToken);
