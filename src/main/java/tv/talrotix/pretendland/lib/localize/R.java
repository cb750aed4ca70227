package tv.talrotix.pretendland.lib.localize;

public final class R {
	private R() {}
}
