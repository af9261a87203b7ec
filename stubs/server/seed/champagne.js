// Stand-in for the app's backend: seed rows of the MO provider (mo_provider) for the champagne
// screens: reservations (coming, waiting estimate, confirmed estimate, cancelled, past), a closed
// day, the income of the past services, reviews and alarms. Dates count from the day of the run.
// Rerunning puts every row back as below (cloud/champagne.js describes the classes).
const { upsert } = require('../lib');
const pad = (n) => String(n).padStart(2, '0');
const day = (offset) => {
  const now = new Date();
  const d = new Date(now.getFullYear(), now.getMonth(), now.getDate() + offset);
  return `${d.getFullYear()}${pad(d.getMonth() + 1)}${pad(d.getDate())}`;
};
const at = (offset, hour) => `${day(offset)}T${pad(hour)}0000`;

const RESERVATIONS = [
  ['MO-R1', 2, { userFullName: '정하늘', serviceName: '사무실 청소', TimeInfo: '09:00', providerIncome: 80000,
    optionName: ['창틀 청소', '바닥 왁스'], byDong: '서울 마포구 서교동', rest: '123-4 2층', opponent: 'consumer-mo-r1',
    requirement: '회의실 위주로 부탁드립니다.', details: {} }],
  ['MO-C1', 4, { userFullName: '오가람', serviceName: '상가 청소', providerIncome: 60000, optionName: [],
    byDong: '서울 마포구 망원동', rest: '45 1층', requirement: '', isCanceled: true, details: {} }],
  ['MO-R2', 6, { userFullName: '한보라', serviceName: '상가 청소', providerIncome: 120000, optionName: ['간판 청소'],
    byDong: '서울 마포구 합정동', rest: '67 상가 101호', requirement: '영업 전 오전에 와 주세요.', details: {} }],
  ['MO-E1', 9, { userFullName: '윤서진', serviceName: '사무실 청소', providerIncome: 95000, optionName: [],
    byDong: '서울 마포구 연남동', rest: '89 3층', requirement: '견적 부탁드립니다.', details: { estimateState: 0 } }],
  ['MO-E2', 12, { userFullName: '임도윤', serviceName: '사무실 청소', providerIncome: 110000, optionName: ['유리창'],
    byDong: '서울 마포구 상수동', rest: '12 5층', requirement: '', opponent: 'consumer-mo-e2', details: { estimateState: 1 } }],
  ['MO-P1', -3, { userFullName: '강지우', serviceName: '사무실 청소', providerIncome: 70000, optionName: [],
    byDong: '서울 마포구 서교동', rest: '33 4층', requirement: '', details: { serviceBeginAt: at(-3, 9), serviceEndAt: at(-3, 17) } }],
  ['MO-P2', -10, { userFullName: '조민준', serviceName: '상가 청소', providerIncome: 50000, optionName: ['간판 청소'],
    byDong: '서울 마포구 망원동', rest: '21', requirement: '', details: { serviceBeginAt: at(-10, 8), serviceEndAt: at(-10, 15) } }],
];

const REVIEWS = [
  ['김하나', '약속 시간을 잘 지켜 주셨어요.', 4, -2],
  ['이두리', '꼼꼼하게 해 주셨습니다.', 5, -10],
  ['박세나', '조금 늦으셨어요.', 3, -20],
];

// noticeType 12 opens the reservation, 0 the reviews, 13 the cancel popup.
const ALARMS = [
  [12, '새 예약', '정하늘 고객님의 예약이 들어왔습니다.', 'MO-R1', 2],
  [0, '새 리뷰', '김하나 고객님이 리뷰를 남겼습니다.', null, 26],
  [13, '예약 취소', '오가람 고객님이 예약을 취소했습니다.', null, 72],
];

module.exports = async ({ Parse, MASTER, providers }) => {
  const { user, provider } = providers.MO;
  const providerUser = user;
  for (const [reservationId, offset, r] of RESERVATIONS) {
    const { byDong, rest, ...fields } = r;
    await upsert(Parse, MASTER, 'Reservation', { reservationId }, {
      providerUser, ...fields, phone: '010-1234-0000', bookedDate: day(offset), address: { byDong, rest },
      location: new Parse.GeoPoint(37.5563 + offset / 1000, 126.9236), isCanceled: !!fields.isCanceled,
      opponent: fields.opponent || null, TimeInfo: fields.TimeInfo || null, detailHits: 0,
    });
    if (fields.details.serviceEndAt) {
      await upsert(Parse, MASTER, 'ProviderIncome', { providerUser, reservationId },
        { amount: fields.providerIncome, paidDate: day(offset) });
    }
  }
  const schedules = await new Parse.Query('ProviderSchedule').equalTo('providerUser', user).find(MASTER);
  await Parse.Object.destroyAll(schedules, MASTER);
  await upsert(Parse, MASTER, 'ProviderSchedule', { providerUser, scheduleDate: day(5) }, { availableState: 3 });
  for (const [consumerUserFullName, review, grade, offset] of REVIEWS) {
    await upsert(Parse, MASTER, 'Review', { providerId: provider.id, consumerUserFullName },
      { review, grade, reviewedAt: new Date(Date.now() + offset * 86400000) });
  }
  for (const [noticeType, alertTitle, alertContent, reservationId, hoursAgo] of ALARMS) {
    await upsert(Parse, MASTER, 'Alarm', { providerUser, alertTitle },
      { noticeType, alertContent, reservationId, sentAt: new Date(Date.now() - hoursAgo * 3600000) });
  }
};
