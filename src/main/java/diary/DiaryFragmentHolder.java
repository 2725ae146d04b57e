/*
 * Wraps a DiaryFragment so adapter callbacks and DrinkTotalRecorder can reach it.
 */
package diary;

public final class DiaryFragmentHolder {
	public final DiaryFragment fragment;

	public DiaryFragmentHolder(DiaryFragment fragment) {
		this.fragment = fragment;
	}
}
