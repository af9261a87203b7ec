// Stand-in for the app's backend: seed rows of the MC provider (mc_provider) for the move-cleaning
// screens: reservations (today, coming, cancelled, past), the days offered, the income of the past
// service, reviews and alarms. Dates count from the day of the run; rerunning puts every row back as
// below (cloud/mc.js and cloud/champagne.js describe the classes).
const { upsert } = require('../lib');
const pad = (n) => String(n).padStart(2, '0');
const day = (offset) => {
  const now = new Date();
  const d = new Date(now.getFullYear(), now.getMonth(), now.getDate() + offset);
  return `${d.getFullYear()}${pad(d.getMonth() + 1)}${pad(d.getDate())}`;
};
const at = (offset, hour) => `${day(offset)}T${pad(hour)}0000`;
const LABEL = ['입주청소', '이사청소', '사무실청소'];

const RESERVATIONS = [
  ['MC-R1', 0, { userFullName: '서지민', moveCleanType: 0, pyeong: 32, providerIncome: 450000, byDong: '경기 성남시 분당구 정자동',
    rest: '15 101동 1203호', requirement: '베란다 곰팡이 제거 부탁드립니다.', opponent: 'consumer-mc-r1', details: {} }],
  ['MC-R2', 3, { userFullName: '문태오', moveCleanType: 1, pyeong: 24, providerIncome: 320000, byDong: '경기 용인시 수지구 풍덕천동',
    rest: '7 202호', requirement: '', details: {} }],
  ['MC-C1', 6, { userFullName: '배수아', moveCleanType: 1, pyeong: 18, providerIncome: 250000, byDong: '경기 성남시 수정구 신흥동',
    rest: '33', requirement: '', isCanceled: true, details: {} }],
  ['MC-R3', 20, { userFullName: '신유진', moveCleanType: 2, pyeong: 45, providerIncome: 600000, byDong: '경기 성남시 분당구 삼평동',
    rest: '680 5층', requirement: '주말 오전만 가능합니다.', details: {} }],
  ['MC-P1', -5, { userFullName: '홍다은', moveCleanType: 0, pyeong: 28, providerIncome: 400000, byDong: '경기 용인시 기흥구 보정동',
    rest: '1200 305호', requirement: '', details: { serviceBeginAt: at(-5, 9), serviceEndAt: at(-5, 16) } }],
  ['MC-P2', -12, { userFullName: '차민호', moveCleanType: 1, pyeong: 30, providerIncome: 380000, byDong: '경기 성남시 중원구 상대원동',
    rest: '55', requirement: '', isCanceled: true, details: {} }],
];
const OFFERED = [7, 8];
const REVIEWS = [
  ['홍다은', '입주 청소 후 새집 같아졌어요.', 5, -4],
  ['고은비', '꼼꼼하게 해 주셨어요.', 4, -30],
  ['남도현', '약속보다 조금 늦으셨어요.', 3, -60],
];
// noticeType 0 opens the reviews, 9 and 11 the reservation, 10 the cancel popup.
const ALARMS = [
  [9, '새 예약', '문태오 고객님의 이사청소 예약이 들어왔습니다.', 'MC-R2', 3],
  [11, '오늘의 예약', '서지민 고객님 입주청소가 오늘입니다.', 'MC-R1', 10],
  [10, '예약 취소', '배수아 고객님이 예약을 취소했습니다.', 'MC-C1', 30],
  [0, '새 평가', '홍다은 고객님이 평가를 남겼습니다.', null, 96],
];

module.exports = async ({ Parse, MASTER, providers }) => {
  const { user, provider } = providers.MC;
  const providerUser = user;
  provider.set('service', '입주·이사 청소');
  await provider.save(null, MASTER);
  for (const [reservationId, offset, r] of RESERVATIONS) {
    const { byDong, rest, ...fields } = r;
    await upsert(Parse, MASTER, 'Reservation', { reservationId }, {
      providerUser, ...fields, phone: '010-2345-0000', bookedDate: day(offset), address: { byDong, rest },
      serviceName: LABEL[fields.moveCleanType], optionName: [String(fields.pyeong), LABEL[fields.moveCleanType]],
      location: new Parse.GeoPoint(37.3595 + offset / 1000, 127.1052), isCanceled: !!fields.isCanceled,
      opponent: fields.opponent || null, detailHits: 0,
    });
    if (fields.details.serviceEndAt) {
      await upsert(Parse, MASTER, 'ProviderIncome', { providerUser, reservationId },
        { amount: fields.providerIncome, paidDate: day(offset) });
    }
  }
  const schedules = await new Parse.Query('ProviderSchedule').equalTo('providerUser', user).find(MASTER);
  await Parse.Object.destroyAll(schedules, MASTER);
  for (const offset of OFFERED) {
    await upsert(Parse, MASTER, 'ProviderSchedule', { providerUser, scheduleDate: day(offset) }, { availableState: 3 });
  }
  for (const [consumerUserFullName, review, grade, offset] of REVIEWS) {
    await upsert(Parse, MASTER, 'Review', { providerId: provider.id, consumerUserFullName },
      { review, grade, reviewedAt: new Date(Date.now() + offset * 86400000) });
  }
  for (const [noticeType, alertTitle, alertContent, reservationId, hoursAgo] of ALARMS) {
    await upsert(Parse, MASTER, 'Alarm', { providerUser, alertTitle },
      { noticeType, alertContent, reservationId, sentAt: new Date(Date.now() - hoursAgo * 3600000) });
  }
};
