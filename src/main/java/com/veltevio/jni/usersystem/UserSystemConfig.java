package com.veltevio.jni.usersystem;

/**
 * The codes the user system and the game's native side share.
 */
public interface UserSystemConfig {

	/** What a native callback is about. */
	enum USAction {
		kActionLogin,
		kActionPurchase
	}

	/** How it ended. */
	enum USStatusCode {
		kStatusSuccess,
		kStatusFail
	}

	/** A way to pay; this platform names none (getSupportPayType gives null). */
	enum USPayType {
	}

	/** The "result" of a pay result JSON. */
	final class USPayResult {
		public static final int SUCCESS = 0;

		/**
		 * Private, so the class only holds constants and is never instantiated.
		 */
		private USPayResult() {
		}
	}
}
