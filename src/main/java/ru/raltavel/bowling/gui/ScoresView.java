/*
 * Shows a scoreboard with a row of ten frames per player, fills in throw marks and frame scores as
 * the game reports them, and highlights and scrolls to the current frame. Each callback posts its
 * work to this view, so changes run on the UI thread in arrival order. createPlayer must come
 * first for a player, since the other callbacks read the arrays it stores under that player
 * number. Scrolling expects this view to sit in a HorizontalScrollView inside a ScrollView.
 */
package ru.raltavel.bowling.gui;

import android.app.Activity;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import ru.raltavel.bowling.model.ScoresListener;
import ru.raltavel.bowlingonline3d.R;

public class ScoresView extends LinearLayout implements ScoresListener {

	/**
	 * Per player, the text cells are indexed [frame][throw]; index 2 is filled only for the tenth
	 * frame and stays null in the other nine.
	 */
	private SparseArray<TextView[][]> throwResultsMap = new SparseArray<TextView[][]>();
	private SparseArray<TextView[]> frameResultsMap = new SparseArray<TextView[]>();
	private SparseArray<View[]> framesMap = new SparseArray<View[]>();
	private View selectedFrameView;
	/**
	 * The frame last made current is kept even when nothing is highlighted, so scrolling to it can
	 * be retried after layout or when the view becomes visible.
	 */
	private View currentFrame;
	private boolean postEnsureVisible;

	private Activity activity;

	@Override
	public void createPlayer(final int playerNum, final String playerName) {
		post(new Runnable() {
			@Override
			public void run() {
				View frameNumbersView = activity.getLayoutInflater().inflate(R.layout.frames, null);
				addView(frameNumbersView);
				TextView playerNameTv = (TextView) frameNumbersView.findViewById(R.id.playerName);
				playerNameTv.setText(playerName);

				TextView[][] throwResults = new TextView[10][3];
				TextView[] frameResults = new TextView[10];
				View[] frames = new View[10];
				
				Resources resources = activity.getResources();
				for (int i = 0; i < 10; i++) {
					// Frame containers are found by resource name, so the layout must define the
					// ids frame1 to frame10; loop index i holds frame i+1.
					int frameId = resources.getIdentifier("frame" + (i + 1), "id", activity.getPackageName());
					View frame = frameNumbersView.findViewById(frameId);
					TextView frameNum = (TextView) frame.findViewById(R.id.frameNumber);
					frameNum.setText(Integer.toString(i + 1));
					throwResults[i][0] = (TextView) frame.findViewById(R.id.throwResult1);
					throwResults[i][1] = (TextView) frame.findViewById(R.id.throwResult2);
					if (i == 9)
						throwResults[i][2] = (TextView) frame.findViewById(R.id.throwResult3);

					frameResults[i] = (TextView) frame.findViewById(R.id.frameResult);
					
					frames[i] = frame;
				}
				throwResultsMap.put(playerNum, throwResults);
				frameResultsMap.put(playerNum, frameResults);
				framesMap.put(playerNum, frames);
			}
		});
	}

	@Override
	public void throwResultUpdated(final int playerNum, final int frameNum, final int throwNum, final String result) {
		post(new Runnable() {
			@Override
			public void run() {
				TextView[][] throwResults = throwResultsMap.get(playerNum);
				throwResults[frameNum][throwNum].setText(result);
			}
		});
	}

	@Override
	public void scoreUpdated(final int playerNum, final int frameNum, final int result) {
		post(new Runnable() {
			@Override
			public void run() {
				TextView[] frameResults = frameResultsMap.get(playerNum);
				frameResults[frameNum].setText(String.valueOf(result));
			}
		});
	}

	@Override
	public void currentFrameChanged(final int playerNum, final int frameNum) {
		post(new Runnable() {
			@Override
			public void run() {
				clearSelection();
				View frame;
				// A -1 in either number leaves nothing highlighted and only scrolls to player 0's
				// tenth frame, so player 0 must already exist.
				if (playerNum != -1 && frameNum != -1) {
					View[] frames = framesMap.get(playerNum);
					frame = frames[frameNum];
					selectFrame(frame);
				} else {
					View[] frames = framesMap.get(0);
					frame = frames[9];
				}
				currentFrame = frame;
				// Before the first layout the width is 0 and child positions are not known yet, so
				// onLayout does the scroll instead.
				if (getWidth() != 0) {
					ensureVisible(frame);
				} else {
					// будем ждать окончания отрисовки для изменения позиции
					postEnsureVisible = true;
				}
			}
		});
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (getParent() != null && changedView == getParent().getParent() && visibility == View.VISIBLE) {
			if (currentFrame != null) {
				ensureVisible(currentFrame);
			}
		}
	};
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (postEnsureVisible && currentFrame != null) {
			ensureVisible(currentFrame);
			postEnsureVisible = false;
		}
	}
	
	/**
	 * Scrolls so that the frame's right edge sits 10 px inside the visible width: with right 700
	 * and width 480, the scroll is 710 - 480 = 230; if right + 10 fits in the width, the scroll
	 * goes back to 0.
	 */
	private void ensureVisible(final View frame) {
		HorizontalScrollView hsv = (HorizontalScrollView) getParent();
		if (hsv == null) {
			return;
		}
		ScrollView vsv = (ScrollView) hsv.getParent();
		if (vsv == null) {
			return;
		}

        // вычислим нужное положение
        int hscroll = frame.getRight() + 10;
        // отрегулируем его чтобы по возможности текущий фрейм был полностью виден
        int fw = hsv.getWidth();
        if (hscroll > fw) {
        	hscroll = hscroll - fw;
        } else {
        	hscroll = 0;
        }
		hsv.scrollTo(hscroll, 0);

		// по вертикали. здесь расчет такой же
		ViewGroup parent = (ViewGroup) frame.getParent();
		if (parent == null) {
			return;
		}
		ViewGroup parentParent = (ViewGroup) parent.getParent();
		if (parentParent == null) {
			return;
		}

        // The vertical target is the bottom of the frame's grandparent plus 20: with bottom 900
        // and height 600, the scroll is 920 - 600 = 320.
        int vscroll = parentParent.getBottom() + 20;
        fw = vsv.getHeight();
        if (vscroll > fw) {
        	vscroll = vscroll - fw;
        } else {
        	vscroll = 0;
        }
        
        vsv.scrollTo(0, vscroll);
	}

    public ScoresView(Activity activity) {
    	super(activity);
    	this.activity = activity;
    	setOrientation(VERTICAL);
    	setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

	private void selectFrame(View frameView) {
		// установили следующий уровень фона
		frameView.getBackground().setLevel(1);
		selectedFrameView = frameView;
	}

	private void clearSelection() {
		if (selectedFrameView != null) {
			// установили исходный уровень фона
			selectedFrameView.getBackground().setLevel(0);
			selectedFrameView = null;
		}
	}

}
