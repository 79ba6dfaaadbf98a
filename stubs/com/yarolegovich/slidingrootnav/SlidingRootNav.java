// Replacement for the sliding root menu library, which no registry here serves. See README.md.
package com.yarolegovich.slidingrootnav;

public interface SlidingRootNav {

    void openMenu();

    void closeMenu();

    boolean isMenuOpened();
}
