// Stand-in for the app's backend: seed rows of the home-cleaning (HC) provider hc_provider, dated
// from the day the seed runs: visits (Reservation rows with the HC keys, see cloud/hc.js), the
// income of the finished ones, working hours, reviews, alarms and training videos. Each row is
// found by a stable key and put back as below on every run.
const { upsert } = require('../lib');
const pad = (n) => String(n).padStart(2, '0');
const date = (offset, hour = 0) => {
  const now = new Date();
  return new Date(now.getFullYear(), now.getMonth(), now.getDate() + offset, hour);
};
const ymd = (d) => `${d.getFullYear()}${pad(d.getMonth() + 1)}${pad(d.getDate())}`;
const stamp = (d) => `${ymd(d)}T${pad(d.getHours())}0000`;

// [reservationId, days from today, from hour, to hour, service, isLaundry, customer, state, extra]
const VISITS = [
  ['HC-0001', 0, 9, 13, '매주', false, '홍길동', 'booked', { requirement: '현관 비밀번호는 문자로 드립니다.' }],
  ['HC-0002', 2, 14, 18, '1회', true, '이영희', 'booked', {}],
  ['HC-0003', 5, 10, 14, '1회', false, '박철수', 'cancelRequested', {}],
  ['HC-0004', -3, 9, 13, '매주', false, '홍길동', 'reviewed', { serviceDetail: '주방, 욕실 2곳' }],
  ['HC-0005', -10, 13, 17, '1회', false, '최민수', 'canceled', { requirement: '고객 사정으로 취소' }],
  ['HC-0006', -7, 9, 13, '매주', true, '홍길동', 'done', { serviceDetail: '거실, 침실 정리' }],
];
const ADDRESS = {
  홍길동: [{ byDong: '서울 강남구 역삼동', rest: '테헤란로 101, 1203호' }, 37.5006, 127.0364, '010-1234-0001'],
  이영희: [{ byDong: '서울 서초구 반포동', rest: '반포대로 55, 302호' }, 37.4979, 127.0107, '010-1234-0002'],
  박철수: [{ byDong: '서울 강남구 신사동', rest: '도산대로 12' }, 37.5219, 127.0227, '010-1234-0003'],
  최민수: [{ byDong: '서울 서초구 서초동', rest: '서초대로 77' }, 37.4918, 127.0076, '010-1234-0005'],
};

const REVIEWS = [
  ['홍길동', 5, '구석구석 꼼꼼하게 청소해 주셨어요.', -3],
  ['이영희', 4, '시간 약속을 잘 지켜 주셨습니다.', -20],
  ['최민수', 3, null, -40],
];

// noticeType 0 review, 2-4 reservation, 5-7 cancellation; the last value is hours ago.
const ALARMS = [
  [0, '새 평가가 등록되었습니다', '홍길동 고객님이 평가를 남겼습니다.', null, 2],
  [2, '새 예약이 확정되었습니다', '이영희 고객님 1회 가사 청소', 'HC-0002', 5],
  [3, '예약 취소 요청', '박철수 고객님이 취소를 요청했습니다.', 'HC-0003', 30],
  [5, '예약이 취소되었습니다', '최민수 고객님 예약 취소', 'HC-0005', 240],
];

const VIDEOS = [['기본 청소 순서', 'video-basic'], ['주방 청소 요령', 'video-kitchen'], ['욕실 청소 요령', 'video-bath']];

module.exports = async ({ Parse, MASTER, providers }) => {
  const { user, provider } = providers.HC;
  const providerUser = user;
  provider.set('service', '가사 도우미');
  await provider.save(null, MASTER);

  for (const [reservationId, offset, from, to, service, isLaundry, name, state, extra] of VISITS) {
    const [address, lat, lon, phone] = ADDRESS[name];
    const done = state === 'done' || state === 'reviewed';
    const income = isLaundry ? 56000 : 52000;
    await upsert(Parse, MASTER, 'Reservation', { reservationId }, {
      providerUser, userFullName: name, phone, serviceName: `${service} 가사 청소 ${to - from}시간`,
      bookedDate: ymd(date(offset)), TimeInfo: `${pad(from)}:00`, address, requirement: extra.requirement || '',
      providerIncome: income, optionName: isLaundry ? ['세탁'] : [], location: new Parse.GeoPoint(lat, lon),
      isCanceled: state === 'canceled', opponent: null, detailHits: 0,
      details: done ? { serviceBeginAt: stamp(date(offset, from)), serviceEndAt: stamp(date(offset, to)) } : {},
      startHour: from, endHour: to, service, isLaundry, serviceDetail: extra.serviceDetail || null,
      cancelRequested: state === 'cancelRequested', reviewed: state === 'reviewed',
    });
    if (done) {
      await upsert(Parse, MASTER, 'ProviderIncome', { providerUser, reservationId },
        { amount: income, paidDate: ymd(date(offset)) });
    } else {
      const paid = await new Parse.Query('ProviderIncome').equalTo('providerUser', user)
        .equalTo('reservationId', reservationId).find(MASTER);
      await Parse.Object.destroyAll(paid, MASTER);
    }
  }

  // The regular week: Monday to Friday, 9:00 to 18:00. One-time hours of a date are dropped.
  const hours = [9, 10, 11, 12, 13, 14, 15, 16, 17];
  for (let weekday = 0; weekday < 7; weekday++) {
    await upsert(Parse, MASTER, 'HouseCleanWorkingTime', { houseCleanCleaner: provider, key: `w${weekday}` },
      { weekday, hours: weekday >= 1 && weekday <= 5 ? hours : [] });
  }
  const rows = await new Parse.Query('HouseCleanWorkingTime').equalTo('houseCleanCleaner', provider).find(MASTER);
  await Parse.Object.destroyAll(rows.filter((row) => !row.get('key').startsWith('w')), MASTER);

  for (const [consumerUserFullName, grade, review, offset] of REVIEWS) {
    await upsert(Parse, MASTER, 'Review', { providerId: provider.id, consumerUserFullName },
      { grade, review, reviewedAt: date(offset, 15) });
  }
  for (const [noticeType, alertTitle, alertContent, reservationId, hoursAgo] of ALARMS) {
    await upsert(Parse, MASTER, 'Alarm', { providerUser, alertTitle },
      { noticeType, alertContent, reservationId, sentAt: new Date(Date.now() - hoursAgo * 3600000) });
  }
  for (let order = 0; order < VIDEOS.length; order++) {
    await upsert(Parse, MASTER, 'EducationalVideo', { serviceId: 'HC', order },
      { title: VIDEOS[order][0], url: `/web/HC/${VIDEOS[order][1]}` });
  }
};
