// Stand-in for the app's backend: chat rooms and messages of the seeded providers (routes/messenger.js
// describes the classes). Every provider has the operator's room "Operator"; each stored Reservation
// of the provider with an opponent has that customer's room; the MO provider also has a finished
// room (a past service) and a row without a room (a cancelled reservation: the list offers a call).
// The MO operator room holds more than one page of messages over three days. Rerunning puts the rooms and their messages back as below.
const SENTENCES = [
  ['도착했습니다.', '10분 정도 늦을 것 같습니다.', '청소를 시작하겠습니다.', '청소를 마쳤습니다.'],
  ['주차할 곳이 있을까요?', '현관 비밀번호를 알려 주세요.'],
];
const OPERATOR = {
  roomId: 'Operator', name: '당집 운영팀', isSystem: true, isActive: true, color: '#1A237E',
  contact: '02-0000-0000', notice: '운영 시간: 평일 09:00 ~ 18:00',
};

const minutesAgo = (m) => new Date(Date.now() - m * 60000);

/** [fromProvider, text, minutes ago, read] for the operator room; many for MO, a few elsewhere. */
function operatorMessages(many) {
  if (!many) {
    return [[false, '가입을 환영합니다. 궁금한 점은 여기로 물어보세요.', 60 * 26, true],
      [true, '감사합니다.', 60 * 25, true], [false, '이번 주 일정 확인 부탁드립니다.', 30, false]];
  }
  const rows = [];
  for (let i = 0; i < 25; i += 1) {
    const dayAgo = i < 10 ? 2 : i < 20 ? 1 : 0;
    const text = i === 3 ? '안내 페이지: https://example.com/guide' : `운영팀 대화 ${i + 1}`;
    rows.push([i % 2 === 1, text, dayAgo * 1440 + (25 - i) * 3, i < 23]);
  }
  return rows;
}

async function putRoom(Parse, MASTER, providerUser, category, key, fields, messages) {
  const query = new Parse.Query('ChatRoom').equalTo('providerUser', providerUser);
  if (key.roomId) query.equalTo('roomId', key.roomId); else query.equalTo('name', key.name).doesNotExist('roomId');
  const room = await query.first(MASTER) || new Parse.Object('ChatRoom');
  room.setACL(new Parse.ACL());
  await room.save({ providerUser, category, ...key, ...fields }, MASTER);
  const old = await new Parse.Query('ChatMessage').equalTo('room', room).limit(1000).find(MASTER);
  await Parse.Object.destroyAll(old, MASTER);
  for (const [fromProvider, text, ago, read] of messages) {
    const message = new Parse.Object('ChatMessage');
    message.setACL(new Parse.ACL());
    const sentAt = minutesAgo(ago);
    await message.save({ room, text, fromProvider, sentAt, ...(read ? { readAt: sentAt } : {}) }, MASTER);
  }
}

module.exports = async ({ Parse, MASTER, providers }) => {
  for (const [category, { user }] of Object.entries(providers)) {
    const { roomId, ...operator } = OPERATOR;
    await putRoom(Parse, MASTER, user, category, { roomId }, operator, operatorMessages(category === 'MO'));
    const reservations = await new Parse.Query('Reservation').equalTo('providerUser', user)
      .exists('opponent').find(MASTER);
    for (const reservation of reservations) {
      const canceled = !!reservation.get('isCanceled');
      await putRoom(Parse, MASTER, user, category, { roomId: reservation.get('opponent') }, {
        name: `${reservation.get('userFullName')} 고객님`, contact: reservation.get('phone'), color: '#43A047',
        isActive: !canceled, isSystem: false, statusText: canceled ? '예약 취소' : '예약 확정',
        notice: `${reservation.get('serviceName')} · ${reservation.get('bookedDate')}`, sentenceBundles: SENTENCES,
      }, [[false, '안녕하세요, 예약 확인 부탁드립니다.', 120, true], [true, '네, 확인했습니다.', 110, true],
        [false, '당일에 뵙겠습니다.', 5, false]]);
    }
  }
  await putRoom(Parse, MASTER, providers.MO.user, 'MO', { roomId: 'consumer-mo-p1' }, {
    name: '강지우 고객님', contact: '010-1234-0000', color: '#9E9E9E', isActive: false, isSystem: false,
    statusText: '서비스 완료', notice: '사무실 청소', sentenceBundles: SENTENCES,
  }, [[false, '청소 잘 받았습니다. 감사합니다.', 3 * 1440, true]]);
  await putRoom(Parse, MASTER, providers.MO.user, 'MO', { name: '오가람 고객님' },
    { color: '#9E9E9E', isActive: false, isSystem: false, statusText: '예약 취소' }, []);
};
