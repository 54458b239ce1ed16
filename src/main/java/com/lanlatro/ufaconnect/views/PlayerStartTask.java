/*
 * Runnable that calls updateProgress on the given AudioPlayer each time it runs.
 */
package com.lanlatro.ufaconnect.views;

class PlayerStartTask implements Runnable {
    final AudioPlayer player;
    PlayerStartTask(AudioPlayer pPlayer) {
        player = pPlayer;
    }

    @Override
    public void run() {
        player.updateProgress();
    }
}
