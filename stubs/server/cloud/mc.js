// Stand-in for the app's backend: the cloud functions only the move-cleaning (MC) screens call. An
// MC reservation is a row of the shared class Reservation (cloud/champagne.js) with the MC keys
// pyeong (Integer) and moveCleanType (0 home, 1 move, 2 office); optionName holds [pyeong label,
// service label] for the alarm screen. ProviderSchedule rows mark the days the provider takes
// reservations (availableState 3; a day without a row is not offered); a day with a reservation is 1.
// The functions the MC screens share with other categories (provider.getReservation,
// postServiceTime, getProviderInformation, ...) are in cloud/champagne.js.
const { MASTER, requireUser, providerOf, compact } = require('../lib');

const AVAILABLE = 3;
const RESERVED = 1;
const pad = (n) => String(n).padStart(2, '0');
const ymd = (d) => `${d.getFullYear()}${pad(d.getMonth() + 1)}${pad(d.getDate())}`;
const details = (row) => row.get('details') || {};
const byDate = (a, b) => a.get('bookedDate').localeCompare(b.get('bookedDate'));

/** The caller and its MoveCleanProvider row; fails for any other category. */
async function mcCaller(request) {
  const user = requireUser(request);
  const found = await providerOf(user);
  if (!found || found.code !== 'MC') throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Not a move-cleaning provider');
  return { user, provider: found.provider };
}

async function reservationsOf(user) {
  return new Parse.Query('Reservation').equalTo('providerUser', user).exists('moveCleanType').limit(10000).find(MASTER);
}

function reservationJson(row) {
  return compact({
    reservationId: row.get('reservationId'),
    userFullName: row.get('userFullName'),
    phone: row.get('phone'),
    bookedDate: row.get('bookedDate'),
    pyeong: row.get('pyeong'),
    moveCleanType: row.get('moveCleanType'),
    address: row.get('address'),
    requirement: row.get('requirement'),
    providerIncome: row.get('providerIncome'),
    location: row.get('location'),
    isCanceled: !!row.get('isCanceled'),
    opponent: row.get('opponent'),
    details: details(row),
  });
}

// b2_Fragment_scheduleCalendar {scheduleDate}: that day's reservations. b1_Fragment_scheduleCard
// {isRecentSchedule: true}: the one in progress, else the next one not finished (at most one).
// c_b1_RecentSchedule {}: today's and later ones, first first.
Parse.Cloud.define('MoveClean.getReservation', async (request) => {
  const { user } = await mcCaller(request);
  const { scheduleDate, isRecentSchedule } = request.params;
  const today = ymd(new Date());
  let rows = (await reservationsOf(user)).sort(byDate);
  if (scheduleDate) {
    rows = rows.filter((row) => !row.get('isCanceled') && row.get('bookedDate') === String(scheduleDate));
  } else if (isRecentSchedule) {
    const open = rows.filter((row) => !row.get('isCanceled') && !details(row).serviceEndAt);
    rows = open.filter((row) => details(row).serviceBeginAt);
    if (!rows.length) rows = open.filter((row) => row.get('bookedDate') >= today);
    rows = rows.slice(0, 1);
  } else {
    rows = rows.filter((row) => row.get('bookedDate') >= today);
  }
  return rows.map(reservationJson);
});

// c_b4_previousCleaning: the reservations before today, the finished and the cancelled, newest first.
Parse.Cloud.define('MoveClean.getReservationHistory', async (request) => {
  const { user } = await mcCaller(request);
  const today = ymd(new Date());
  return (await reservationsOf(user))
    .filter((row) => row.get('bookedDate') < today || row.get('isCanceled') || details(row).serviceEndAt)
    .sort(byDate).reverse().map(reservationJson);
});

/** The last day the calendar offers: the end of the third month after this one, as yyyyMMdd. */
function lastDay(now) {
  return ymd(new Date(now.getFullYear(), now.getMonth() + 4, 0));
}

// b2_Fragment_scheduleCalendar {yearMonth: yyyyMM} -> [{scheduleDate, availableState}] of that month:
// 1 for a day with a reservation, 3 for a day offered.
Parse.Cloud.define('MoveClean.getProviderSchedule', async (request) => {
  const { user } = await mcCaller(request);
  const month = String(request.params.yearMonth || '');
  if (!/^\d{6}$/.test(month)) throw new Parse.Error(Parse.Error.INVALID_QUERY, `bad month: ${month}`);
  const states = {};
  const offered = await new Parse.Query('ProviderSchedule').equalTo('providerUser', user)
    .startsWith('scheduleDate', month).limit(100).find(MASTER);
  for (const row of offered) states[row.get('scheduleDate')] = row.get('availableState');
  for (const row of await reservationsOf(user)) {
    if (row.get('bookedDate').startsWith(month) && !row.get('isCanceled')) states[row.get('bookedDate')] = RESERVED;
  }
  return Object.keys(states).sort().map((scheduleDate) => ({ scheduleDate, availableState: states[scheduleDate] }));
});

// b2_Fragment_scheduleCalendar {providerId, scheduleDate, availableState: 3 | 0}: offers the day or
// takes the offer back. Only the caller's own days from today to the calendar's last day, and no
// day that already has a reservation.
Parse.Cloud.define('MoveClean.postProviderSchedule', async (request) => {
  const { user, provider } = await mcCaller(request);
  const { providerId } = request.params;
  const scheduleDate = String(request.params.scheduleDate || '');
  const state = Number(request.params.availableState);
  if (providerId !== provider.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Schedule of another provider');
  const now = new Date();
  if (!/^\d{8}$/.test(scheduleDate) || scheduleDate < ymd(now) || scheduleDate > lastDay(now) ||
      ![AVAILABLE, 0].includes(state)) {
    throw new Parse.Error(Parse.Error.INVALID_QUERY, 'bad schedule');
  }
  const booked = (await reservationsOf(user)).some((row) => row.get('bookedDate') === scheduleDate && !row.get('isCanceled'));
  if (booked) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'the day has a reservation');
  let row = await new Parse.Query('ProviderSchedule').equalTo('providerUser', user)
    .equalTo('scheduleDate', scheduleDate).first(MASTER);
  if (state === 0) {
    if (row) await row.destroy(MASTER);
  } else {
    row = row || new Parse.Object('ProviderSchedule');
    row.set({ providerUser: user, scheduleDate, availableState: AVAILABLE });
    await row.save(null, MASTER);
  }
  return { scheduleDate, availableState: state };
});

// c_b4_Evaluation {providerId, actor} -> [{consumerUserFullName, grade, review, updateAt}], newest first.
Parse.Cloud.define('MoveClean.getReview', async (request) => {
  const { provider } = await mcCaller(request);
  if (request.params.providerId !== provider.id) throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'Reviews of another provider');
  const rows = await new Parse.Query('Review').equalTo('providerId', provider.id).descending('reviewedAt')
    .limit(10000).find(MASTER);
  return rows.map((row) => compact({
    consumerUserFullName: row.get('consumerUserFullName'),
    grade: row.get('grade'),
    review: row.get('review'),
    updateAt: row.get('reviewedAt'),
  }));
});
