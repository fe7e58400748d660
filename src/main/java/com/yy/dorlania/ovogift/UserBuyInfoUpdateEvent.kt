package com.yy.dorlania.ovogift

/** 用户购买信息更新事件（OVO VIP） */
class UserBuyInfoUpdateEvent
