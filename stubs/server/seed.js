// Stand-in for the app's backend: seed data, loaded through the running server with the master
// key. Safe to rerun: each row is found by a stable key and updated. Order: settings, one provider
// per category (HC, MC, MO, WA) with its _User, then every module in seed/ in name order (each
// exports `async (ctx) => {}` and gets ctx = {Parse, config, MASTER, providers}), then a session
// per provider, kept in <dataDir>/sessions.json (read it with `node token.js HC`).
const fs = require('fs');
const path = require('path');
const Parse = require('parse/node');
const config = require('./config');

Parse.initialize(config.appId, config.clientKey, config.masterKey);
Parse.serverURL = config.serverURL;
const MASTER = { useMasterKey: true };
const APP = 'com.calnotix.dangjib.cleaner';
const web = (page) => `${config.publicURL}/web/${page}`;

// Parse Config. The first four keys are read by _RootActivity and by /provider/configure: an app
// whose build is below requiredVersionCode gets the update reply. Tab 0 of HC, MC and MO must be a
// web page (their main activities bind the badge to it as a WebBridgeFragment); any other tab
// value may name a native fragment class instead.
const SETTINGS = {
  android_provider_requiredVersionCode: 68,
  android_provider_marketUri: `market://details?id=${APP}`,
  android_provider_marketUrl: web('update/market'),
  android_provider_directUpdate: { url: web('update/app.apk'), guide: web('update/guide') },
  provider_splashTitle: '누적 서비스 건수',
  provider_config: {
    HC: {
      tab: {
        reservation: web('HC/reservation'),
        schedule: `${APP}.home_cleaning.calendar.b2_Fragment_scheduleCalendar`,
        tier: web('HC/tier'),
      },
      review: web('HC/review'),
      reservationDetail: web('HC/reservationDetail'),
    },
    MC: { tab: { reservation: web('MC/reservation'), schedule: `${APP}.move_cleaning.reservation.b1_Fragment_scheduleCard` } },
    MO: { tab: { reservation: web('MO/reservation'), schedule: `${APP}.champagne.schedule.ScheduleMainFragment` } },
    WA: { tab: { reservation: web('WA/reservation') } },
    common: { review: web('common/review'), navBar: web('common/navBar') },
  },
};

// One provider per category: its class, the _User field pointing at it, the login and its fields.
const PROVIDERS = {
  HC: {
    className: 'HouseCleanCleaner', key: 'houseCleanCleaner',
    user: { username: 'hc_provider', password: 'hc-pass-1234', userFullName: '김가사', phone: '010-0000-0001' },
    fields: {
      career: '5년', agent: false, isDealer: false, reviewGradeAverage: 4.5, reviewCountSum: 12, age: 45,
      bestReview: '구석구석 꼼꼼하게 청소해 주셨어요.', serviceCount: 1021, actingArea: ['서울 강남구', '서울 서초구'],
      introduce: { short: '정리정돈 전문', long: '주방과 욕실 청소를 특히 꼼꼼하게 합니다.' },
    },
  },
  MC: {
    className: 'MoveCleanProvider', key: 'moveCleanProvider',
    user: { username: 'mc_provider', password: 'mc-pass-1234', userFullName: '이이사', phone: '010-0000-0002' },
    fields: {
      career: '8년', agent: false, isDealer: false, reviewGradeAverage: 4.2, reviewCountSum: 30, age: 39,
      bestReview: '입주 청소 후 새집 같아졌어요.', serviceCount: 312, actingArea: ['경기 성남시', '경기 용인시'],
      introduce: { short: '입주·이사 청소 팀', long: '3인 1조로 하루 안에 마무리합니다.' },
    },
  },
  MO: {
    className: 'DayBaseProvider', key: 'dayBaseProvider',
    user: { username: 'mo_provider', password: 'mo-pass-1234', userFullName: '박하루', phone: '010-0000-0003' },
    fields: {
      career: '3년', agent: false, isDealer: false, reviewGradeAverage: 4.8, reviewCountSum: 7, age: 33,
      bestReview: '약속 시간을 잘 지켜 주셨어요.', serviceCount: 95, actingArea: ['서울 마포구'],
      introduce: { short: '하루 단위 청소', long: '사무실과 상가 청소를 합니다.' },
    },
  },
  WA: {
    className: 'WhiteAppliance', key: 'whiteAppliance',
    user: { username: 'wa_provider', password: 'wa-pass-1234', userFullName: '최가전', phone: '010-0000-0004' },
    fields: {
      career: '10년', agent: false, isDealer: false, reviewGradeAverage: 4.6, reviewCountSum: 21, age: 50,
      bestReview: '에어컨 냄새가 말끔히 없어졌어요.', serviceCount: 540, actingArea: ['인천 연수구'],
      introduce: { short: '가전 분해 세척', long: '에어컨과 세탁기를 분해해 세척합니다.' },
    },
  },
};

async function seedSettings() {
  await Parse.Config.save(SETTINGS);
}

async function seedProvider(code, { className, key, user: login, fields }) {
  let user = await new Parse.Query(Parse.User).equalTo('username', login.username).first(MASTER);
  if (!user) {
    user = new Parse.User();
    user.set('password', login.password); // set once, so later runs keep the sessions
  }
  user.set({ username: login.username, userFullName: login.userFullName, phone: login.phone });
  await user.save(null, MASTER);

  const provider = await new Parse.Query(className).equalTo('user', user).first(MASTER) ||
    new Parse.Object(className);
  const acl = new Parse.ACL(user);
  acl.setPublicReadAccess(true);
  provider.set({ ...fields, user });
  provider.setACL(acl);
  await provider.save(null, MASTER);

  user.set(key, provider);
  await user.save(null, MASTER);
  return { user, provider };
}

// Keeps each provider's session from the last run while it is still valid.
async function seedSessions() {
  const file = path.join(config.dataDir, 'sessions.json');
  const old = fs.existsSync(file) ? JSON.parse(fs.readFileSync(file, 'utf8')) : {};
  const sessions = {};
  for (const [code, { user: { username, password } }] of Object.entries(PROVIDERS)) {
    let sessionToken = old[code] && old[code].sessionToken;
    const live = sessionToken && await new Parse.Query(Parse.Session)
      .equalTo('sessionToken', sessionToken).first(MASTER);
    if (!live) sessionToken = (await Parse.User.logIn(username, password)).getSessionToken();
    sessions[code] = { username, password, sessionToken };
  }
  fs.mkdirSync(config.dataDir, { recursive: true });
  fs.writeFileSync(file, `${JSON.stringify(sessions, null, 2)}\n`);
}

async function main() {
  await seedSettings();
  const providers = {};
  for (const [code, spec] of Object.entries(PROVIDERS)) providers[code] = await seedProvider(code, spec);
  const ctx = { Parse, config, MASTER, providers };
  const dir = path.join(__dirname, 'seed');
  for (const file of fs.existsSync(dir) ? fs.readdirSync(dir).sort() : []) {
    if (file.endsWith('.js')) await require(path.join(dir, file))(ctx);
  }
  await seedSessions();
  console.log(`seeded providers ${Object.keys(providers).join(', ')}`);
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
