// Stand-in for the app's backend: the forced update's pages (InitialActivity, _RootActivity), at the
// addresses the stored Parse Config names (android_provider_directUpdate {url, guide},
// android_provider_marketUrl). The APK is a zip holding the required version code.
const zlib = require('zlib');
const { MASTER } = require('../lib');

/** A zip archive (an APK is one) with one stored, uncompressed file. */
function zip(name, content) {
  const file = Buffer.from(name);
  const data = Buffer.from(content);
  const crc = zlib.crc32(data);
  const local = Buffer.alloc(30);
  local.writeUInt32LE(0x04034b50, 0);
  local.writeUInt16LE(10, 4);
  local.writeUInt32LE(crc, 14);
  local.writeUInt32LE(data.length, 18);
  local.writeUInt32LE(data.length, 22);
  local.writeUInt16LE(file.length, 26);
  const central = Buffer.alloc(46);
  central.writeUInt32LE(0x02014b50, 0);
  central.writeUInt16LE(10, 4);
  central.writeUInt16LE(10, 6);
  central.writeUInt32LE(crc, 16);
  central.writeUInt32LE(data.length, 20);
  central.writeUInt32LE(data.length, 24);
  central.writeUInt16LE(file.length, 28);
  const end = Buffer.alloc(22);
  end.writeUInt32LE(0x06054b50, 0);
  end.writeUInt16LE(1, 8);
  end.writeUInt16LE(1, 10);
  end.writeUInt32LE(central.length + file.length, 12);
  end.writeUInt32LE(local.length + file.length + data.length, 16);
  return Buffer.concat([local, file, data, central, file, end]);
}

const page = (title, body) => `<!DOCTYPE html><html><head><meta charset="utf-8">
<meta name="viewport" content="width=device-width,initial-scale=1"><title>${title}</title></head>
<body style="font-family:sans-serif;margin:24px"><h2>${title}</h2>${body}</body></html>`;

module.exports = (app) => {
  app.get('/web/update/app.apk', async (req, res) => {
    const version = (await Parse.Config.get(MASTER)).get('android_provider_requiredVersionCode');
    res.type('application/vnd.android.package-archive')
      .send(zip('version.txt', `versionCode=${version}\n`));
  });
  app.get('/web/update/guide', async (req, res) => {
    const version = (await Parse.Config.get(MASTER)).get('android_provider_requiredVersionCode');
    res.send(page('업데이트 설치 안내', `<ol><li>아래 설치하기를 누르세요.</li>
<li>출처를 알 수 없는 앱 설치를 허용하세요.</li><li>버전 ${version} 설치를 마치면 앱을 다시 여세요.</li></ol>`));
  });
  app.get('/web/update/market', (req, res) => {
    res.send(page('당집 클리너', '<p>스토어에서 최신 버전을 받으세요.</p>'));
  });
};
