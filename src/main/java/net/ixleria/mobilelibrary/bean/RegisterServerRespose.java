/*
 * Gson model of the quick register and quick login reply: the common code and message, plus the
 * session id, user id, user name and bound mobile under obj.
 */
package net.ixleria.mobilelibrary.bean;

/**
 * Reply of the quick register / quick login request, filled by Gson:
 * {"code":0,"obj":{"sid":"..","user_id":"..","user_name":"..","binding_mobile":".."}}.
 */
public class RegisterServerRespose extends ResponseBean {

	private ObjBean obj;

	public ObjBean getObj() {
		return obj;
	}

	public static class ObjBean {

		private String sid;
		/**
		 * Field names keep the snake_case JSON keys because Gson maps each key to the field of the
		 * same name.
		 */
		private String user_id;
		private String user_name;
		private String binding_mobile;

		public String getSid() {
			return sid;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getBinding_mobile() {
			return binding_mobile;
		}
	}
}
