// Stand-in for the app's backend: cloud functions of the home-cleaning (HC) screens. An HC visit is a
// row of the shared class Reservation (see cloud/champagne.js) with the HC keys startHour and
// endHour (24h, end exclusive), service ("매주" weekly or "1회" once), isLaundry, cancelRequested
// and reviewed; reviews are Review rows. HouseCleanWorkingTime holds the working hours: the row
// with key w0..w6 (Sunday..Saturday) is the regular week, a row keyed by a date (yyyyMMdd) adds
// that day's one-time hours. The app reads visits as ReservationInfo objects, built here; the
// shared functions (provider.getReservation, postServiceTime) use reservationInfo and reportReply
// for HC visits.
const config = require('../config');
const { MASTER, requireUser, providerOf, compact } = require('../lib');

const FIRST_HOUR = 7;
const LAST_HOUR = 21; // the last one-hour slot starts at 21:00
const WEEKDAYS = ['일', '월', '화', '수', '목', '금', '토'];
const COLOR = { upcoming: 0xff1e88e5 | 0, today: 0xffff7043 | 0, previous: 0xff9e9e9e | 0, canceled: 0xffe53935 | 0 };

const pad = (n) => String(n).padStart(2, '0');
const ymd = (d) => `${d.getFullYear()}${pad(d.getMonth() + 1)}${pad(d.getDate())}`;
const dotted = (s) => `${s.slice(0, 4)}.${s.slice(4, 6)}.${s.slice(6, 8)}`;
const hhmm = (h) => `${pad(h)}:00`;
function parseYmd(s) {
  if (!/^\d{8}$/.test(s || '')) throw new Parse.Error(Parse.Error.INVALID_QUERY, `bad date: ${s}`);
  return new Date(Number(s.slice(0, 4)), Number(s.slice(4, 6)) - 1, Number(s.slice(6, 8)));
}
const addDays = (d, n) => new Date(d.getFullYear(), d.getMonth(), d.getDate() + n);
const won = (n) => `${String(n).replace(/\B(?=(\d{3})+(?!\d))/g, ',')} 원`;

/** The caller, its HouseCleanCleaner row and its user; fails for any other category. */
async function hcCaller(request) {
  const user = requireUser(request);
  const found = await providerOf(user);
  if (!found || found.code !== 'HC') throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not a home-cleaning provider');
  return { user, provider: found.provider };
}

// ---- HC visits ------------------------------------------------------------------------------

const HC_VISIT = 'startHour'; // the key that tells an HC visit from the other categories' rows
const reservationQuery = (user) => new Parse.Query('Reservation').equalTo('providerUser', user).exists(HC_VISIT);
const details = (row) => row.get('details') || {};

/** 1 arrival to report, 2 departure to report, 3 done, -1 canceled. */
function reportProgress(row) {
  if (row.get('isCanceled')) return -1;
  if (details(row).serviceEndAt) return 3;
  return details(row).serviceBeginAt ? 2 : 1;
}
const REPORT_TEXT = { 1: '출근 보고하기', 2: '퇴근 보고하기', 3: '서비스 완료', '-1': '취소된 예약' };

/** What postServiceTime adds for an HC visit: the report state after the report. */
function reportReply(row) {
  if (!row.has(HC_VISIT)) return {};
  const report = reportProgress(row);
  return { reportProgress: String(report), reportButtonText: REPORT_TEXT[report] };
}

/** -1 canceled or cancel requested, 0 before the visit, 1 under way, 2 done. */
function progress(row) {
  if (row.get('isCanceled') || row.get('cancelRequested')) return -1;
  if (details(row).serviceEndAt) return 2;
  return details(row).serviceBeginAt ? 1 : 0;
}

function dateText(date) {
  const d = parseYmd(date);
  return `${d.getFullYear()}년 ${d.getMonth() + 1}월 ${d.getDate()}일 (${WEEKDAYS[d.getDay()]})`;
}

/** An HC visit as the app's ReservationInfo, in both its schedule and its history form. */
function reservationInfo(row, user, provider, today) {
  const date = row.get('bookedDate');
  const from = row.get('startHour');
  const to = row.get('endHour');
  const previous = date < today;
  const canceled = !!row.get('isCanceled');
  const ended = !!details(row).serviceEndAt;
  let color = COLOR.upcoming;
  if (canceled || row.get('cancelRequested')) color = COLOR.canceled;
  else if (previous) color = COLOR.previous;
  else if (date === today) color = COLOR.today;
  let status = '방문 예정';
  if (canceled) status = '취소';
  else if (ended) status = '완료';
  else if (details(row).serviceBeginAt) status = '서비스 중';
  else if (previous) status = '미완료';
  const { byDong = '', rest = '' } = row.get('address') || {};
  const time = `${hhmm(from)} ~ ${hhmm(to)}`;
  const service = row.get('service');
  const report = reportProgress(row);
  const json = {
    className: 'ReservationInfo',
    objectId: row.id,
    reservationId: row.get('reservationId'),
    startTime: hhmm(from),
    endTime: hhmm(to),
    time,
    textColor: color,
    address: `${byDong} ${rest}`.trim(),
    buttonText: previous ? '지난 예약' : '상세 보기',
    consumerName: `${row.get('userFullName')} 고객님`,
    detailedInfoConsumerName: row.get('userFullName'),
    detailedInfoTime: `${dateText(date)} ${time}`,
    service,
    isLaundry: !!row.get('isLaundry'),
    laundryText: row.get('isLaundry') ? '세탁 포함' : '세탁 없음',
    isPrevious: previous,
    phone: row.get('phone'),
    progress: progress(row),
    providerIncome: won(row.get('providerIncome') || 0),
    reportButtonText: REPORT_TEXT[report],
    reportProgress: report,
    // the history form
    date: dotted(date),
    providerName: user.get('userFullName') || '',
    serviceName: row.get('serviceName'),
    status,
    active: !canceled,
    providerId: provider.id,
    pendingReviewCount: ended && !canceled && !row.get('reviewed') ? 1 : 0,
  };
  if (row.get('location')) json.location = json.destination = row.get('location').toJSON();
  if (row.get('requirement')) json.memo = row.get('requirement');
  if (row.get('serviceDetail')) json.serviceDetail = row.get('serviceDetail');
  return Parse.Object.fromJSON(json);
}

// ---- HC working hours ------------------------------------------------------------------------

/** Per hour 7..21 of a day: {state: 1 reserved | 0 working | -1 off, clickable}. */
async function daySlots(user, provider, date) {
  const weekday = parseYmd(date).getDay();
  const rows = await new Parse.Query('HouseCleanWorkingTime').equalTo('houseCleanCleaner', provider)
    .containedIn('key', [`w${weekday}`, date]).find(MASTER);
  const regular = new Set();
  const once = new Set();
  for (const row of rows) for (const h of row.get('hours') || []) (row.get('date') ? once : regular).add(h);
  const reservations = (await reservationQuery(user).equalTo('bookedDate', date).find(MASTER))
    .filter((r) => !r.get('isCanceled'));
  const slots = [];
  for (let h = FIRST_HOUR; h <= LAST_HOUR; h++) {
    if (reservations.some((r) => r.get('startHour') <= h && h < r.get('endHour'))) slots.push({ hour: h, state: 1, clickable: false });
    else if (regular.has(h)) slots.push({ hour: h, state: 0, clickable: false });
    else if (once.has(h)) slots.push({ hour: h, state: 0, clickable: true });
    else slots.push({ hour: h, state: -1, clickable: true });
  }
  return { slots, reservations };
}

/** Runs of working hours as {from, to} (to exclusive), e.g. 9..17 working gives {from: 9, to: 18}. */
function barPairs(slots) {
  const pairs = [];
  for (const { hour, state } of slots) {
    if (state < 0) continue;
    const last = pairs[pairs.length - 1];
    if (last && last.to === hour) last.to = hour + 1;
    else pairs.push({ from: hour, to: hour + 1 });
  }
  return pairs;
}

/** 2 reservation, 1 working hours, 0 neither; -1 a day before today (not selectable). */
async function dayState(user, provider, date, today) {
  if (date < today) return -1;
  const { slots, reservations } = await daySlots(user, provider, date);
  if (reservations.length) return 2;
  return slots.some((s) => s.state >= 0) ? 1 : 0;
}

const scheduleJson = (slots) => slots.filter((s) => s.state >= 0)
  .map((s) => ({ hour: s.hour * 100, state: s.state, clickable: s.clickable }));

// b2_Fragment_scheduleCalendar: {scheduleDate, calendarStateRange: "nDays" | "single"} ->
// {calendarState: {yyyyMMdd: state}, barPairs, reservations: [ReservationInfo]} of scheduleDate.
// "nDays" covers this month and the next, "single" the given day only. The day's visits include
// those whose customer asked to cancel, and leave out the canceled ones.
Parse.Cloud.define('HouseClean.getCleanerScheduleByNDays', async (request) => {
  const { user, provider } = await hcCaller(request);
  const { scheduleDate, calendarStateRange } = request.params;
  parseYmd(scheduleDate);
  const now = new Date();
  const today = ymd(now);
  const calendarState = {};
  if (calendarStateRange === 'single') {
    calendarState[scheduleDate] = await dayState(user, provider, scheduleDate, today);
  } else {
    const end = new Date(now.getFullYear(), now.getMonth() + 2, 0);
    for (let d = new Date(now.getFullYear(), now.getMonth(), 1); d <= end; d = addDays(d, 1)) {
      calendarState[ymd(d)] = await dayState(user, provider, ymd(d), today);
    }
  }
  const { slots, reservations } = await daySlots(user, provider, scheduleDate);
  return {
    calendarState,
    barPairs: barPairs(slots),
    reservations: reservations.sort((a, b) => a.get('startHour') - b.get('startHour'))
      .map((row) => reservationInfo(row, user, provider, today)),
  };
});

// c_b2_workingtime: {date} -> [{hour: hh*100, state, clickable}] of the hours that are not off.
Parse.Cloud.define('provider.HouseClean.getProviderSchedule', async (request) => {
  const { user, provider } = await hcCaller(request);
  return scheduleJson((await daySlots(user, provider, request.params.date)).slots);
});

// c_b2_workingtime: {date, schedules: 15 x {hour, state, clickable}}. Stores the day's one-time
// hours (state 0 and clickable); regular and reserved hours are not the app's to change. Answers
// the day as getProviderSchedule does.
Parse.Cloud.define('provider.HouseClean.postProviderSchedule', async (request) => {
  const { user, provider } = await hcCaller(request);
  const { date, schedules } = request.params;
  if (!Array.isArray(schedules)) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'schedules missing');
  const { slots } = await daySlots(user, provider, date);
  const fixed = new Set(slots.filter((s) => !s.clickable).map((s) => s.hour));
  const hours = [...new Set(schedules
    .filter((s) => s && s.state === 0 && s.clickable === true)
    .map((s) => Math.floor(Number(s.hour) / 100))
    .filter((h) => h >= FIRST_HOUR && h <= LAST_HOUR && !fixed.has(h)))].sort((a, b) => a - b);
  const row = await new Parse.Query('HouseCleanWorkingTime').equalTo('houseCleanCleaner', provider)
    .equalTo('key', date).first(MASTER) || new Parse.Object('HouseCleanWorkingTime');
  row.set({ houseCleanCleaner: provider, key: date, date, hours });
  await row.save(null, MASTER);
  return scheduleJson((await daySlots(user, provider, date)).slots);
});

// c_b4_previousCleaning: {} -> [ReservationInfo] of the visits before today and those done,
// newest first.
Parse.Cloud.define('HouseClean.getReservationHistory', async (request) => {
  const { user, provider } = await hcCaller(request);
  const today = ymd(new Date());
  const rows = await reservationQuery(user).descending('bookedDate').limit(1000).find(MASTER);
  return rows.filter((row) => row.get('bookedDate') < today || details(row).serviceEndAt)
    .map((row) => reservationInfo(row, user, provider, today));
});

// c_b4_Evaluation: {houseCleanCleanerId, actor} -> [{consumerUserFullName, grade, review,
// updateAt}] of the caller's reviews, newest first.
Parse.Cloud.define('HouseClean.getReview', async (request) => {
  const { provider } = await hcCaller(request);
  if (request.params.houseCleanCleanerId !== provider.id) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Reviews of another provider');
  }
  const rows = await new Parse.Query('Review').equalTo('providerId', provider.id)
    .descending('reviewedAt').limit(1000).find(MASTER);
  return rows.map((row) => compact({
    consumerUserFullName: row.get('consumerUserFullName'),
    grade: row.get('grade'),
    review: row.get('review'),
    updateAt: row.get('reviewedAt'),
  }));
});

// c_b4_educationalVideo: {serviceId} -> [{title, url}] of that service's EducationalVideo rows, in
// order; a stored path is a page of this server.
Parse.Cloud.define('provider.getEducationalVideoUrl', async (request) => {
  requireUser(request);
  const rows = await new Parse.Query('EducationalVideo').equalTo('serviceId', String(request.params.serviceId || ''))
    .ascending('order').find(MASTER);
  return rows.map((row) => ({ title: row.get('title'), url: new URL(row.get('url'), config.publicURL).href }));
});

/** The caller's HC visit with this id as a ReservationInfo (for provider.getReservation). */
async function hcReservation(request) {
  const { user, provider } = await hcCaller(request);
  const row = await reservationQuery(user).equalTo('reservationId', String(request.params.reservationId || '')).first(MASTER);
  if (!row) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no results found for query');
  return reservationInfo(row, user, provider, ymd(new Date()));
}

// provider.getReservation answers an HC visit as a ReservationInfo when asked with this version.
const RESERVATION_INFO_VERSION = '20180313';

module.exports = { hcReservation, reportReply, RESERVATION_INFO_VERSION };
