// Stand-in for the app's backend: accounts (codes, sign-up, login, profile).
package com.drariren.me.news.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class AccountApi implements Area {

	@Override
	public void register(Map<String, Handler> routes) {
		routes.put("user/verificationcode", this::verificationCode);
		routes.put("user/register", this::register);
		routes.put("user/login", this::login);
		routes.put("user/userinfo", this::userInfo);
		routes.put("user/retrievepassword", this::retrievePassword);
		routes.put("user/changepassword", this::changePassword);
		routes.put("user/voiceCode", this::voiceCode);
		routes.put("user/checkVoiceCode", this::checkVoiceCode);
		routes.put("user/editphone", this::editPhone);
		routes.put("user/loginout", this::loginOut);
	}

	static boolean isPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	/** user/verificationcode {phone, type} → a new code for that purpose (see Backend.lastCode). */
	JSONObject verificationCode(Call c) throws Reply {
		String phone = c.str("phone");
		String type = c.str("type");
		if (!isPhone(phone)) {
			throw new Reply(-1, "请输入正确的手机号");
		}
		boolean known = c.store.byPhone(phone) != null;
		// sign-up and a new phone need a free number; the rest an existing account
		if (("regsms".equals(type) || "updatesms2".equals(type)) && known) {
			throw new Reply(-2, "该手机号已注册");
		}
		if (("forgetsms".equals(type) || "account".equals(type) || "updatesms1".equals(type)) && !known) {
			throw new Reply(-2, "该手机号未注册");
		}
		c.store.issueCode(phone, type);
		return Call.ok("验证码已发送", null);
	}

	/** user/register {phone, password, validation_code, share_code, ...} → data {uid, username, token, mobile, point}. */
	JSONObject register(Call c) throws Reply, JSONException {
		String phone = c.str("phone");
		String password = c.in.optString("password", "");
		String shareCode = c.str("share_code");
		if (!isPhone(phone)) {
			throw new Reply(-1, "请输入正确的手机号");
		}
		if (password.length() < 6 || password.length() > 12) {
			throw new Reply(-1, "密码长度为6-12位");
		}
		if (c.store.byPhone(phone) != null) {
			throw new Reply(-2, "该手机号已注册");
		}
		Account inviter = null;
		if (!shareCode.isEmpty()) {
			inviter = c.store.byShareCode(shareCode);
			if (inviter == null) {
				throw new Reply(-1, "邀请码不存在");
			}
		}
		if (!c.store.useCode(phone, "regsms", c.str("validation_code"))) {
			throw new Reply(-1, "验证码错误或已过期");
		}
		String name = c.str("username");
		Account a = c.store.create(phone, password, name.isEmpty() ? "用户" + phone.substring(7) : name);
		if ("2".equals(c.str("authType"))) {
			// WeChat sign-up: the account keeps the WeChat user and its avatar
			a.openid = c.str("openid");
			a.headIMG = c.str("openimage");
		}
		JSONObject config = c.store.config();
		int point = config.optInt("register_point", 0);
		if (point > 0) {
			c.store.ledger.add(a.uid, Ledger.POINT, new BigDecimal(point), "register", "注册奖励");
		}
		if (inviter != null) {
			a.invitedBy = inviter.uid;
			BigDecimal reward = new BigDecimal(config.optString("invite_money", "0"));
			if (reward.signum() > 0) {
				c.store.ledger.add(inviter.uid, Ledger.MONEY, reward, "invite", "邀请好友" + a.userName);
			}
		}
		JSONObject d = session(c.store, a);
		d.put("point", point > 0 ? String.valueOf(point) : "");
		return Call.ok("注册成功", d);
	}

	/** user/login {phone, password} → data {uid, token, phone, mobile, username}. */
	JSONObject login(Call c) throws Reply, JSONException {
		Account a = c.store.byPhone(c.str("phone"));
		if (a == null) {
			throw new Reply(-1, "该手机号未注册");
		}
		if (!a.password.equals(c.in.optString("password", ""))) {
			throw new Reply(-2, "密码错误");
		}
		return Call.ok("登录成功", session(c.store, a));
	}

	static void checkPassword(String password) throws Reply {
		if (password.length() < 6 || password.length() > 12) {
			throw new Reply(-1, "密码长度为6-12位");
		}
	}

	/** user/retrievepassword {phone, password, validation_code} (code type forgetsms) → a new session, as login. */
	JSONObject retrievePassword(Call c) throws Reply, JSONException {
		Account a = c.store.byPhone(c.str("phone"));
		if (a == null) {
			throw new Reply(-1, "该手机号未注册");
		}
		String password = c.in.optString("password", "");
		checkPassword(password);
		if (!c.store.useCode(a.phone, "forgetsms", c.str("validation_code"))) {
			throw new Reply(-1, "验证码错误或已过期");
		}
		a.password = password;
		return Call.ok("密码重置成功", session(c.store, a));
	}

	/** user/changepassword {uid, token, phone, validation_code (forgetsms), oldpassword, password}. */
	JSONObject changePassword(Call c) throws Reply {
		Account a = c.needUser();
		if (!a.phone.equals(c.str("phone"))) {
			throw new Reply(-1, "手机号与账号不符");
		}
		if (!a.password.equals(c.in.optString("oldpassword", ""))) {
			throw new Reply(-2, "原密码错误");
		}
		String password = c.in.optString("password", "");
		checkPassword(password);
		if (!c.store.useCode(a.phone, "forgetsms", c.str("validation_code"))) {
			throw new Reply(-1, "验证码错误或已过期");
		}
		a.password = password;
		return Call.ok("密码修改成功", null);
	}

	/** user/voiceCode {phone, type:"voicesms"}: a code by voice call to a registered, not yet verified phone. */
	JSONObject voiceCode(Call c) throws Reply {
		String phone = c.str("phone");
		if (!isPhone(phone)) {
			throw new Reply(-4, "请输入正确的手机号");
		}
		Account a = c.store.byPhone(phone);
		if (a == null) {
			throw new Reply(-2, "该手机号未注册");
		}
		if (a.voiceAuth == 1) {
			throw new Reply(-3, "该手机号已认证");
		}
		c.store.issueCode(phone, "voicesms");
		return Call.ok("请注意接听语音电话", null);
	}

	/** user/checkVoiceCode {uid, token, phone, voice_code}: verifies the phone, pays the "voice" new-user task. */
	JSONObject checkVoiceCode(Call c) throws Reply {
		Account a = c.needUser();
		if (a.voiceAuth == 1) {
			throw new Reply(-4, "该手机号已认证");
		}
		if (!a.phone.equals(c.str("phone"))) {
			throw new Reply(-2, "手机号与账号不符");
		}
		if (!c.store.useCode(a.phone, "voicesms", c.str("voice_code"))) {
			throw new Reply(-1, "验证码错误或已过期");
		}
		a.voiceAuth = 1;
		c.store.complete(a, "voice");
		return Call.ok("手机认证成功", null);
	}

	/**
	 * user/editphone {uid, token, newphone, validation_code_new (updatesms2 to the new phone)
	 * [, validation_code_old (updatesms1 to the current phone), checked when sent]}.
	 */
	JSONObject editPhone(Call c) throws Reply {
		Account a = c.needUser();
		String phone = c.str("newphone");
		if (!isPhone(phone)) {
			throw new Reply(-1, "请输入正确的手机号");
		}
		if (c.store.byPhone(phone) != null) {
			throw new Reply(-2, "该手机号已注册");
		}
		if (c.has("validation_code_old") && !c.store.useCode(a.phone, "updatesms1", c.str("validation_code_old"))) {
			throw new Reply(-1, "原手机验证码错误或已过期");
		}
		if (!c.store.useCode(phone, "updatesms2", c.str("validation_code_new"))) {
			throw new Reply(-1, "新手机验证码错误或已过期");
		}
		a.phone = phone;
		return Call.ok("修改成功", null);
	}

	/** user/loginout {uid, token}: ends the session (the token stops working). */
	JSONObject loginOut(Call c) {
		Account a = c.user();
		if (a != null) {
			a.token = "";
		}
		return Call.ok("退出成功", null);
	}

	static JSONObject session(Store s, Account a) throws JSONException {
		String token = s.login(a);
		return new JSONObject().put("uid", String.valueOf(a.uid)).put("token", token).put("username", a.userName)
				.put("mobile", a.phone).put("phone", a.phone);
	}

	/**
	 * user/userinfo {uid, token} reads the profile; with edit:1 it first stores the fields sent
	 * (userName, wxNum, sex, birthday, monthlyIncome, education, industry, hobby, province_name + city_name).
	 * Completing the profile the first time pays the "info" new-user task (cominfo_*, add_point).
	 */
	JSONObject userInfo(Call c) throws Reply, JSONException {
		Account a = c.needUser();
		boolean edit = c.num("edit", 0) == 1;
		int added = 0;
		if (edit) {
			edit(c, a);
			if (a.profileFilled() == Account.PROFILE_FIELDS) {
				added = c.store.complete(a, "info");
			}
		}
		JSONObject d = profile(c.store, a);
		JSONObject task = c.store.find("newusertasks", "flag", "info");
		d.put("cominfo_status", added > 0 ? "1" : "0");
		d.put("cominfo_msg", added > 0 && task != null ? "完成「" + task.optString("name") + "」，获得" + task.optString("money")
				+ "元和" + added + "积分" : "");
		d.put("add_point", added);
		return Call.ok(edit ? "修改成功" : "获取成功", d);
	}

	private void edit(Call c, Account a) throws Reply {
		if (c.has("userName")) {
			String name = c.str("userName");
			if (name.isEmpty() || name.length() > 16) {
				throw new Reply(-1, "昵称长度为1-16个字");
			}
			a.userName = name;
		}
		if (c.has("wxNum")) {
			a.wxNum = c.str("wxNum");
		}
		if (c.has("sex")) {
			int sex = c.num("sex", 0);
			if (sex != 1 && sex != 2) {
				throw new Reply(-1, "性别不正确");
			}
			a.sex = sex;
		}
		if (c.has("birthday")) {
			try {
				LocalDate day = LocalDate.parse(c.str("birthday"));
				if (day.isAfter(LocalDate.now())) {
					throw new Reply(-1, "生日不能晚于今天");
				}
				a.birthday = day.toString();
			} catch (DateTimeParseException e) {
				throw new Reply(-1, "生日格式不正确");
			}
		}
		if (c.has("monthlyIncome")) {
			a.income = enumId(c, "income", c.str("monthlyIncome"));
		}
		if (c.has("education")) {
			a.education = enumId(c, "education", c.str("education"));
		}
		if (c.has("industry")) {
			a.industry = enumId(c, "industry", c.str("industry"));
		}
		if (c.has("hobby")) {
			StringBuilder ids = new StringBuilder();
			for (String id : c.str("hobby").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.append(enumId(c, "interest", id.trim())).append(',');
				}
			}
			a.hobby = ids.toString();
		}
		if (c.has("province_name") || c.has("city_name")) {
			String province = c.str("province_name");
			if (province.isEmpty()) {
				throw new Reply(-1, "地区不能为空");
			}
			a.province = province;
			a.city = c.str("city_name");
		}
	}

	private static String enumId(Call c, String list, String id) throws Reply {
		if (enumName(c.store, list, id) == null) {
			throw new Reply(-1, "选项不存在");
		}
		return id;
	}

	static String enumName(Store s, String list, String id) {
		JSONArray items = s.data.optJSONObject("enumlist").optJSONArray(list);
		for (int i = 0; i < items.length(); i++) {
			if (items.optJSONObject(i).optString("id").equals(id)) {
				return items.optJSONObject(i).optString("name");
			}
		}
		return null;
	}

	/** The profile in the one shape PersonFragment, InfoActivity and MainActivity all read. */
	static JSONObject profile(Store s, Account a) throws JSONException {
		int point = s.points(a);
		JSONObject level = s.level(point);
		JSONObject next = s.nextLevel(point);
		int filled = a.profileFilled();
		int unread = 0;
		JSONArray notices = s.list("notices");
		for (int i = 0; i < notices.length(); i++) {
			if (!a.flags.contains("notice:" + notices.optJSONObject(i).optString("noticeID"))) {
				unread++;
			}
		}
		JSONObject d = new JSONObject();
		d.put("uid", String.valueOf(a.uid));
		d.put("userName", a.userName);
		d.put("mobile", a.phone);
		d.put("wxNum", a.wxNum);
		d.put("headIMG", a.headIMG.isEmpty() ? s.config().optString("default_head") : a.headIMG);
		d.put("point", point);
		d.put("nextLevelPoint", next == null ? Math.max(point, 1) : next.optInt("point"));
		d.put("userLevelName", level.optString("name"));
		d.put("level", level.optInt("level"));
		d.put("income_percent", level.optString("income_percent"));
		d.put("win_consign", level.optInt("win_consign"));
		d.put("message_count", unread);
		d.put("identityAuth", a.identityAuth);
		d.put("reason", a.reason);
		d.put("voiceAuth", a.voiceAuth);
		d.put("isCanVoiceAuth", a.voiceAuth == 1 ? "0" : "1");
		d.put("is_done_info", filled == Account.PROFILE_FIELDS ? "2" : filled == 0 ? "-1" : "1");
		d.put("share_code", a.shareCode);

		JSONObject info = new JSONObject();
		info.put("provincename", a.province);
		info.put("cityname", a.city);
		info.put("address", a.province + a.city);
		info.put("sex", a.sex);
		info.put("sexname", a.sex == 1 ? "男" : a.sex == 2 ? "女" : "");
		info.put("birthday", a.birthday);
		info.put("industry", a.industry);
		info.put("industryname", name(s, "industry", a.industry));
		info.put("incomeid", a.income);
		info.put("monthlyIncome", name(s, "income", a.income));
		info.put("education", a.education);
		info.put("educationname", name(s, "education", a.education));
		info.put("hobby", a.hobby);
		List<String> interests = new ArrayList<>();
		for (String id : a.hobby.split(",")) {
			if (!id.isEmpty()) {
				interests.add(name(s, "interest", id));
			}
		}
		info.put("interestname", String.join(",", interests));
		d.put("userinfo", info);
		d.put("enumlist", s.data.getJSONObject("enumlist"));
		return d;
	}

	private static String name(Store s, String list, String id) {
		String name = id.isEmpty() ? null : enumName(s, list, id);
		return name == null ? "" : name;
	}
}
