// Stand-in for the app's backend: the cloud functions of the MO (champagne) screens. Every answer
// is read from the caller's stored rows, found through request.user:
//   Reservation      {providerUser, reservationId, userFullName, phone, serviceName, bookedDate
//                     (yyyyMMdd), TimeInfo?, address{byDong,rest}, requirement, providerIncome?,
//                     optionName[], location, isCanceled, opponent, details{serviceBeginAt?,
//                     serviceEndAt?, estimateState?}, detailHits}
//   ProviderSchedule {providerUser, scheduleDate, availableState}  (3 = closed; open days have no row)
//   ProviderIncome   {providerUser, reservationId, amount, paidDate}
//   Review           {providerId, consumerUserFullName, review, grade, reviewedAt}
//   Alarm            {providerUser, noticeType, alertTitle, alertContent, reservationId?, sentAt}
// The functions other categories call too (getProviderInformation, getProviderIncome,
// provider.getAlarm, provider.getReservation, postServiceTime, ...) work for any provider; an HC
// visit (cloud/hc.js) answers in the form the HC screens read.
const config = require('../config');
const { MASTER, requireUser, providerOf, compact, codeError } = require('../lib');
const hc = require('./hc');

const pad = (n) => String(n).padStart(2, '0');
const ymd = (d) => `${d.getFullYear()}${pad(d.getMonth() + 1)}${pad(d.getDate())}`;
const dotted = (s) => `${s.slice(0, 4)}.${s.slice(4, 6)}.${s.slice(6, 8)}`;
// The app reads serviceBeginAt/serviceEndAt by position: yyyyMMdd, one character, HHmmss.
const stamp = (d) => `${ymd(d)}T${pad(d.getHours())}${pad(d.getMinutes())}${pad(d.getSeconds())}`;
const addDays = (d, n) => new Date(d.getFullYear(), d.getMonth(), d.getDate() + n);

const CLOSED = 3;
const INFORMATION_CLASS = {
  MO: 'DayBaseProviderInformation', MC: 'MoveCleanProviderInformation', HC: 'HouseCleanCleanerInformation',
};

async function rowsOf(className, user) {
  return new Parse.Query(className).equalTo('providerUser', user).limit(10000).find(MASTER);
}

async function reservationOf(user, reservationId) {
  const row = await new Parse.Query('Reservation').equalTo('providerUser', user)
    .equalTo('reservationId', String(reservationId || '')).first(MASTER);
  if (!row) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no results found for query');
  return row;
}

function reservationJson(row) {
  return compact({
    reservationId: row.get('reservationId'),
    userFullName: row.get('userFullName'),
    phone: row.get('phone'),
    serviceName: row.get('serviceName'),
    bookedDate: row.get('bookedDate'),
    TimeInfo: row.get('TimeInfo'),
    address: row.get('address'),
    requirement: row.get('requirement'),
    providerIncome: row.get('providerIncome'),
    optionName: row.get('optionName') || [],
    location: row.get('location'),
    isCanceled: !!row.get('isCanceled'),
    opponent: row.get('opponent'),
    details: row.get('details') || {},
  });
}

const details = (row) => row.get('details') || {};
const byDate = (a, b) => (a.get('bookedDate') + (a.get('TimeInfo') || ''))
  .localeCompare(b.get('bookedDate') + (b.get('TimeInfo') || ''));
// A reservation that takes the day: not cancelled, and not an estimate still waiting for the provider.
const isBooked = (row) => !row.get('isCanceled') && details(row).estimateState !== 0;
const isPendingEstimate = (row) => !row.get('isCanceled') && details(row).estimateState === 0;

function filterEstimate(rows, params) {
  if (params.estimateState === undefined || params.estimateState === null) return rows;
  return rows.filter((row) => details(row).estimateState === Number(params.estimateState));
}

// {reservationId} -> that reservation; {scheduleDate} -> that day's; {isRecentSchedule} -> the next
// one not finished yet (at most one); {} -> the coming ones. estimateState filters all but the first.
Parse.Cloud.define('provider.getReservation', async (request) => {
  const user = requireUser(request);
  const params = request.params;
  if (params.reservationId && params.version === hc.RESERVATION_INFO_VERSION) return hc.hcReservation(request);
  if (params.reservationId) return reservationJson(await reservationOf(user, params.reservationId));
  const today = ymd(new Date());
  let rows = (await rowsOf('Reservation', user)).filter((row) => !row.get('isCanceled'));
  if (params.scheduleDate) {
    rows = rows.filter((row) => row.get('bookedDate') === String(params.scheduleDate));
  } else {
    rows = rows.filter((row) => row.get('bookedDate') >= today);
    if (params.isRecentSchedule) rows = rows.filter((row) => !details(row).serviceEndAt);
  }
  rows = filterEstimate(rows, params).sort(byDate);
  if (params.isRecentSchedule) rows = rows.slice(0, 1);
  return rows.map(reservationJson);
});

// Past and cancelled reservations, newest first.
Parse.Cloud.define('provider.getReservationHistory', async (request) => {
  const user = requireUser(request);
  const today = ymd(new Date());
  const rows = (await rowsOf('Reservation', user))
    .filter((row) => row.get('isCanceled') || row.get('bookedDate') < today);
  return filterEstimate(rows, request.params).sort(byDate).reverse().map(reservationJson);
});

Parse.Cloud.define('provider.postReservationDetailsHit', async (request) => {
  const row = await reservationOf(requireUser(request), request.params.reservationId);
  row.increment('detailHits');
  await row.save(null, MASTER);
  return { reservationId: row.get('reservationId'), detailHits: row.get('detailHits') };
});

// {reservationId, action: serviceBeginAt|serviceEndAt} -> {details, jumpToChatRoom}. The end of a
// service pays the provider (an income row) and counts the service.
Parse.Cloud.define('postServiceTime', async (request) => {
  const user = requireUser(request);
  const { reservationId, action } = request.params;
  if (action !== 'serviceBeginAt' && action !== 'serviceEndAt') {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, `unknown action ${action}`);
  }
  const row = await reservationOf(user, reservationId);
  const current = details(row);
  if (row.get('isCanceled') || current.serviceEndAt ||
      (action === 'serviceBeginAt' ? current.serviceBeginAt : !current.serviceBeginAt)) {
    throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, `${action} is not allowed now`);
  }
  const now = new Date();
  row.set('details', { ...current, [action]: stamp(now) });
  await row.save(null, MASTER);
  if (action === 'serviceEndAt') {
    const income = new Parse.Object('ProviderIncome');
    income.set({ providerUser: user, reservationId, amount: row.get('providerIncome') || 0, paidDate: ymd(now) });
    await income.save(null, MASTER);
    const found = await providerOf(user);
    if (found) {
      found.provider.increment('serviceCount');
      await found.provider.save(null, MASTER);
    }
  }
  // Arriving opens the customer's chat room, when the reservation has one.
  return { details: row.get('details'), jumpToChatRoom: action === 'serviceBeginAt' && !!row.get('opponent'), ...hc.reportReply(row) };
});

// {reservationId, isAcceptEstimate:true} confirms a waiting estimate; {reservationId, isCancel:true}
// cancels the reservation. -> {details}
Parse.Cloud.define('provider.postReservation', async (request) => {
  const { reservationId, isAcceptEstimate, isCancel } = request.params;
  const row = await reservationOf(requireUser(request), reservationId);
  if (row.get('isCanceled')) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'already cancelled');
  if (isAcceptEstimate) {
    if (details(row).estimateState !== 0) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'no estimate to accept');
    row.set('details', { ...details(row), estimateState: 1 });
  } else if (isCancel) {
    row.set('isCanceled', true);
  } else {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'nothing to do');
  }
  await row.save(null, MASTER);
  return { details: details(row) };
});

// {yearMonth:"yyyyMM"} -> [{scheduleDate, availableState}]: 1 for a booked day, 3 for a closed one.
Parse.Cloud.define('dayBase.getProviderSchedule', async (request) => {
  const user = requireUser(request);
  const month = String(request.params.yearMonth || '');
  const states = {};
  for (const row of await rowsOf('ProviderSchedule', user)) {
    if (row.get('scheduleDate').startsWith(month)) states[row.get('scheduleDate')] = row.get('availableState');
  }
  for (const row of await rowsOf('Reservation', user)) {
    if (row.get('bookedDate').startsWith(month) && isBooked(row)) states[row.get('bookedDate')] = 1;
  }
  return Object.keys(states).sort().map((scheduleDate) => ({ scheduleDate, availableState: states[scheduleDate] }));
});

// {scheduleDate, availableState}: 3 closes the day, 0 opens it, 4 makes it a holiday (closed, with
// its waiting estimates cancelled). Closing a day that has waiting estimates fails with {"code":1034}.
Parse.Cloud.define('provider.postProviderSchedule', async (request) => {
  const user = requireUser(request);
  const scheduleDate = String(request.params.scheduleDate || '');
  const state = Number(request.params.availableState);
  if (!/^\d{8}$/.test(scheduleDate) || ![0, 3, 4].includes(state)) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'bad schedule');
  }
  const estimates = (await rowsOf('Reservation', user))
    .filter((row) => row.get('bookedDate') === scheduleDate && isPendingEstimate(row));
  if (state === CLOSED && estimates.length) throw codeError(1034);
  if (state === 4) {
    for (const row of estimates) row.set('isCanceled', true);
    await Parse.Object.saveAll(estimates, MASTER);
  }
  let row = await new Parse.Query('ProviderSchedule').equalTo('providerUser', user)
    .equalTo('scheduleDate', scheduleDate).first(MASTER);
  if (state === 0) {
    if (row) await row.destroy(MASTER);
    return { scheduleDate, availableState: 0 };
  }
  row = row || new Parse.Object('ProviderSchedule');
  row.set({ providerUser: user, scheduleDate, availableState: CLOSED });
  await row.save(null, MASTER);
  return { scheduleDate, availableState: CLOSED, canceledEstimates: estimates.length };
});

// -> [{thisWeek}, {previousWeek}, {thisMonthExpectation}, {sofar}], each with startDate and endDate.
// Weeks run Monday to Sunday; the month's expectation adds the unfinished reservations of the month.
Parse.Cloud.define('getProviderIncome', async (request) => {
  const user = requireUser(request);
  const now = new Date();
  const monday = addDays(now, -((now.getDay() + 6) % 7));
  const first = new Date(now.getFullYear(), now.getMonth(), 1);
  const last = new Date(now.getFullYear(), now.getMonth() + 1, 0);
  const paid = await rowsOf('ProviderIncome', user);
  const sum = (from, to) => paid.filter((row) => row.get('paidDate') >= from && row.get('paidDate') <= to)
    .reduce((total, row) => total + (row.get('amount') || 0), 0);
  const expected = (await rowsOf('Reservation', user))
    .filter((row) => !row.get('isCanceled') && !details(row).serviceEndAt &&
      row.get('bookedDate') >= ymd(first) && row.get('bookedDate') <= ymd(last))
    .reduce((total, row) => total + (row.get('providerIncome') || 0), 0);
  const period = (from, to) => ({ startDate: dotted(ymd(from)), endDate: dotted(ymd(to)) });
  const since = paid.map((row) => row.get('paidDate')).sort()[0] || ymd(now);
  return [
    { thisWeek: sum(ymd(monday), ymd(addDays(monday, 6))), ...period(monday, addDays(monday, 6)) },
    { previousWeek: sum(ymd(addDays(monday, -7)), ymd(addDays(monday, -1))), ...period(addDays(monday, -7), addDays(monday, -1)) },
    { thisMonthExpectation: sum(ymd(first), ymd(last)) + expected, ...period(first, last) },
    { sofar: sum('0', ymd(now)), startDate: dotted(since), endDate: dotted(ymd(now)) },
  ];
});

// {serviceId} -> the caller's *ProviderInformation object, refreshed from the provider, its user
// and its reviews.
Parse.Cloud.define('getProviderInformation', async (request) => {
  const user = requireUser(request);
  const found = await providerOf(user);
  const className = INFORMATION_CLASS[request.params.serviceId];
  if (!found || !className || found.code !== request.params.serviceId) {
    throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'no results found for query');
  }
  const { provider } = found;
  const reviews = await new Parse.Query('Review').equalTo('providerId', provider.id).limit(10000).find(MASTER);
  const grades = reviews.map((row) => row.get('grade'));
  const introduce = provider.get('introduce') || {};
  const area = provider.get('actingArea');
  const info = await new Parse.Query(className).equalTo('providerId', provider.id).first(MASTER) ||
    new Parse.Object(className);
  info.set(compact({
    providerId: provider.id,
    userFullName: user.get('userFullName'),
    phone: user.get('phone'),
    profileImage: provider.get('profileImage'),
    service: provider.get('service') || introduce.short,
    actingArea: Array.isArray(area) ? area.join(', ') : area,
    reviewGradeAverage: grades.length ? grades.reduce((a, b) => a + b, 0) / grades.length : provider.get('reviewGradeAverage'),
    reviewCountSum: grades.length || provider.get('reviewCountSum') || 0,
    serviceCount: provider.get('serviceCount') || 0,
    career: provider.get('career'),
    introduceLong: introduce.long,
    isDealer: !!provider.get('isDealer'),
    bestReview: provider.get('bestReview'),
    age: provider.get('age') === undefined ? undefined : String(provider.get('age')),
  }));
  info.setACL(new Parse.ACL(user));
  return info.save(null, MASTER);
});

// {providerId, serviceCode, reviewOrder?:1, actor} -> [{consumerUserFullName, review, when, grade}],
// newest first with reviewOrder 1, else best grade first.
Parse.Cloud.define('getReview', async (request) => {
  requireUser(request);
  const rows = await new Parse.Query('Review').equalTo('providerId', String(request.params.providerId || ''))
    .limit(10000).find(MASTER);
  const newest = (a, b) => b.get('reviewedAt') - a.get('reviewedAt');
  rows.sort(request.params.reviewOrder === 1 ? newest : (a, b) => b.get('grade') - a.get('grade') || newest(a, b));
  return rows.map((row) => ({
    consumerUserFullName: row.get('consumerUserFullName'),
    review: row.get('review'),
    when: dotted(ymd(row.get('reviewedAt'))),
    grade: row.get('grade'),
  }));
});

function ago(date) {
  const minutes = Math.max(0, Math.floor((Date.now() - date.getTime()) / 60000));
  if (minutes < 60) return `${minutes}분 전`;
  if (minutes < 60 * 24) return `${Math.floor(minutes / 60)}시간 전`;
  return `${Math.floor(minutes / 60 / 24)}일 전`;
}

// {serviceId, versionCode} -> the caller's alarms, newest first.
Parse.Cloud.define('provider.getAlarm', async (request) => {
  const rows = await rowsOf('Alarm', requireUser(request));
  rows.sort((a, b) => b.get('sentAt') - a.get('sentAt'));
  return rows.map((row) => compact({
    noticeType: row.get('noticeType'),
    alertTitle: row.get('alertTitle'),
    alertContent: row.get('alertContent'),
    beforeCreateTime: ago(row.get('sentAt')),
    reservationId: row.get('reservationId'),
  }));
});

// {category} -> {url}: the category's FAQ page among the web pages (routes/web.js).
Parse.Cloud.define('provider.getFaqUrl', async (request) => {
  requireUser(request);
  return { url: `${config.publicURL}/web/${encodeURIComponent(request.params.category || 'common')}/faq` };
});
