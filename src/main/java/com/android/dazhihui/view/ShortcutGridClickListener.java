/*
 * Inherits the home grid's name-based handling unchanged.
 */
package com.android.dazhihui.view;

/** 快捷栏：与首页宫格相同，按所点格的名称处理 */
class ShortcutGridClickListener extends HomeGridClickListener {
	ShortcutGridClickListener(MainMenuScreen screen) {
		super(screen);
	}
}
