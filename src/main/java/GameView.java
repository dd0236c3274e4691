/*
 * Runs every screen of the game from one shared state number, AppState.state: handlePointer turns
 * touches into selections and state changes, update advances play, and paint draws whichever
 * screen the state names. A press (eventType 0) marks the control under the pointer in
 * game.menuSelection so paint can draw it highlighted. A release (eventType 2) acts on a control
 * and clears the mark. In play, a drag from a bird sets its velocity, and update then slides a
 * grid row or column, passes motion between touching birds, counts combo hits and ends the level
 * when all but one bird has left the screen. Positions use a -1..1 frame that toScreenX and
 * toScreenY map to pixels, and most hit tests reuse the centres that paint draws at.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//#  game screen logic and controls
public class GameView {

	/**
	 * Owner of the shared game data: images, grid, cells, birds, sounds, record store and the
	 * current selection, all read and written directly through its fields.
	 */
	MainCanvas game;

     /**
      * randomIndex -1 means no bird is flashing; three of the frame counters start at 2 instead of
      * 0.
      */
     GameView(MainCanvas g) {
		randomIndex = -1;
		frame11 = 2;
		frame13b = 2;
		frame18 = 2;
		game = g;
	}

    /**
     * Always returns true. Each case tests the same rectangles twice, once on press to set the
     * highlight and once on release to act, so moving a control means changing both tests and its
     * draw call. Other event types only matter in play, where every event updates touchX/touchY.
     */
    public final boolean handlePointer(int eventType, int x, int y) {
		int backX;
		float baseX;
		float baseXp;
		float baseY;
		switch (AppState.state) 
		{
		
        // State 15 has two stacked menu buttons: a release over the upper one goes to the main
        // menu (state 1), and a release over the lower one opens a web address through
        // game.openUrl.
        case 15:
			if (eventType == 0) {
				 game.menuSelection=0;

                // Images are drawn by their centre, so hit areas are half the image size plus a 5
                // pixel margin on each side: a 200 pixel wide button accepts x within 105 pixels
                // of its centre.
                if (hitTest(toScreenX(0), toScreenY(-0.2f), game.menuButtonImage.getWidth()/2, game.menuButtonImage.getHeight()/2, x, y, 5)) 
				{
					 game.menuSelection=1;
				}

		        if (hitTest(toScreenX(0), toScreenY(-.6f), game.menuButtonImage.getWidth()/2, game.menuButtonImage.getHeight()/2, x, y, 5)) 
				{
					 game.menuSelection=2;
				}
								
			}

			// The release tests its own point again instead of reading menuSelection, so pressing
			// one button and releasing on the other triggers the second.
			if (eventType == 2) {
				if (hitTest(toScreenX(0), toScreenY(-0.2f), game.menuButtonImage.getWidth()/2, game.menuButtonImage.getHeight()/2, x, y, 5)) {
					AppState.state = 1;
				}

	         if (hitTest(toScreenX(0), toScreenY(-.6f), game.menuButtonImage.getWidth()/2, game.menuButtonImage.getHeight()/2, x, y, 5)) {
				game.openUrl("http://store.ovi.com/publisher/Example%20Publisher/");
			}

				
				 game.menuSelection=0;
			}
			break;
		
		
		case 2: //# time over
		
		// baseX is the centre of the side panel that render draws at the right edge; the +10
		// matches where render places the menu and retry buttons.
		baseX=(toScreenX(1.0f) - game.boardTitleImage.getWidth()/2);

			if (eventType == 0) {
				 game.menuSelection=0;
				if (hitTest(baseX + 10, toScreenY(0.9f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) 
				{
					 game.menuSelection=1;
				}

		        if (hitTest(baseX + 10, toScreenY(-.93f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5))
				{
					 game.menuSelection=2;
				}
				
			}

			if (eventType == 2) {
	    
				if (hitTest(baseX + 10, toScreenY(0.9f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) {
					AppState.state = 1;
				}

	    	    if (hitTest(baseX + 10, toScreenY(-.93f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) {
				    // The watch counters must return to zero before the restart, because update
				    // ends play as soon as animAngle reaches 360; left at 360, a retry would land
				    // straight back on time over.
				    game.animStep=0;
				    game.animFrames=0;
                    game.animAngle=0;
                    game.animPhase=0;
					 game.restartLevel();
                     
					AppState.state = 10;
				}

							 game.menuSelection=0;
			}
			break;
		case 4: //# pause menu
			if (eventType == 0) {
				
				 game.menuSelection=0;
				// Same x and starting y that paint uses for the pause items, which sit 90 pixels
				// apart; row i is at baseY + i*90 and gives selection i+1.
				baseX=toScreenX(1.0f) - game.boardTitleImage.getWidth()/2+10;
				
		
		baseY=(toScreenY(0.48f) + game.buttonImage.getHeight()/2);
				for (int i = 0; i < 3; i++) {
					if (hitTest(baseX, baseY+i*90, game.pauseBoardImage.getWidth()/2, game.pauseBoardImage.getHeight()/2, x, y, 5)) {
						 game.menuSelection=i+1;
					}
				}
			}
			if (eventType == 2) {

				baseX=toScreenX(1.0f) - game.boardTitleImage.getWidth()/2+10;
						baseY=(toScreenY(0.48f) + game.buttonImage.getHeight()/2);

				
			for (int i = 0; i < 3; i++) {

					if (hitTest(baseX, baseY+i*90, game.pauseBoardImage.getWidth()/2, game.pauseBoardImage.getHeight()/2, x, y, 5)) {
						// The action comes from the item pressed, not the one released over:
						// pressing resume and releasing on the main menu row still resumes, as
						// long as the release lands on one of the three rows.
						switch ( game.menuSelection) {

						case 1: // main menu
							AppState.state = 1;
							break;
						
						case 2: // resume
							AppState.state = 10;
							break;
                           case 3: // sound on/off
                               if (AppState.soundOn) {
                                AppState.soundOn = false;
                            } else {
                                AppState.soundOn = true;
                            }
                               break;
						}
					}
				}
				
					 game.menuSelection=0;
			}
			break;
			

	


		case 5:
		case 7:
			if (eventType == 0) {
				
				
				// The back button sits at the centre on the help screen (7) and near the right
				// edge on the about screen (5), matching paint.
				backX = toScreenX((AppState.state == 7) ? 0.0f : 0.82f);
				
				 game.menuSelection=0;
				if (hitTest(backX, toScreenY(-0.83f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) 
				{
					 game.menuSelection=1;
				}
			
			}

			if (eventType == 2) {
				
	     backX = toScreenX((AppState.state == 7) ? 0.0f : 0.82f);
			
				 
				if (hitTest(backX, toScreenY(-0.83f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) {
					AppState.state = 1;
				}
				
				
				 game.menuSelection=0;
			}
			break;
		case 6: //# game modes
		
		
			
			if (eventType == 0) {

				 game.menuSelection=0;
				
			for (int i = 0; i < 2; i++) {
					// The two mode buttons are stacked 30 pixels plus one button height apart, and
					// their vertical tolerance is the full button height rather than half. Where
					// the two areas overlap, the later test wins and the selection becomes 2.
					if (hitTest(toScreenX(0), toScreenY(0.2f) + i*(30+game.menuButtonImage.getHeight()), game.menuButtonImage.getWidth()/2, game.menuButtonImage.getHeight(), x, y, 5)) {
							 game.menuSelection=i+1;
					}
				}
					
				
				
				if (hitTest(toScreenX(0.23f), toScreenY(-0.68f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5))
				{
					 game.menuSelection=3;
				}
			
			}

			if (eventType == 2) {
				
				
	    
				for (int i = 0; i < 2; i++) {
					if (hitTest(toScreenX(0), toScreenY(0.2f) + i*(30+game.menuButtonImage.getHeight()), game.menuButtonImage.getWidth()/2, game.menuButtonImage.getHeight(), x, y, 5)) {
						
						// Only a press on the first button leads to mode 1 and the level select
						// (state 14). Any other pressed selection, including 0, starts mode 2 at
						// level 1 through the countdown (state 11).
						if (game.menuSelection==1) 
						{
						     game.gameMode = 1;
						    AppState.state = 14;
						} else {
						     game.gameMode = 2;
							 game.savedLevel=1;
							 game.restartLevel();
						     game.animStep=0;
						     game.animFrames=0;
                                game.animAngle=0;
                                game.animPhase=0;
							AppState.state = 11;
						}
				 }
				}

				if (hitTest(toScreenX(0.23f), toScreenY(-0.68f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) {
					AppState.state = 1;
				
				}

				

					 game.menuSelection=0;
			}
			break;
		// State 8 has only a back button at the lower right, which returns to the main menu.
		case 8:
			if (eventType == 0) {
				
					 game.menuSelection=0;
				
				if (hitTest(toScreenX(0.82f), toScreenY(-0.83f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) 
				{
					 game.menuSelection=1;
				}
				
				
			
			}

			if (eventType == 2) {
				 game.menuSelection=0;
				if (hitTest(toScreenX(0.82f), toScreenY(-0.83f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) {
					AppState.state = 1;
				}
				
			}
			break;
			
		case 12:
			if (eventType == 0) {
			 game.menuSelection=0;

			baseX=(toScreenX(1.0f) - game.boardTitleImage.getWidth()/2);

		        // On this screen the hit areas are 1.5 button widths wide and a full button height
		        // tall, larger than the drawn buttons. The next button at (0, -0.88) uses
		        // selection 4 so it does not clash with menu (1) and retry (2).
		        if (hitTest(toScreenX(0.0f), toScreenY(-.88f), game.buttonImage.getWidth()*1.5f, game.buttonImage.getHeight(), x, y, 5))
				{
					 game.menuSelection=4;
				}
		
				if (hitTest(baseX+10, toScreenY(0.9f), game.buttonImage.getWidth()*1.5f, game.buttonImage.getHeight(), x, y, 5)) 
				{
					 game.menuSelection=1;
				}

		        if (hitTest(baseX + 10, toScreenY(-.93f), game.buttonImage.getWidth()*1.5f, game.buttonImage.getHeight(), x, y, 5)) 
				{
					 game.menuSelection=2;
				}
			
			
			}

			if (eventType == 2) {

			baseX=(toScreenX(1.0f) - game.boardTitleImage.getWidth()/2);

				if (hitTest(toScreenX(0.0f), toScreenY(-.88f), game.buttonImage.getWidth()*1.5f, game.buttonImage.getHeight(), x, y, 5)) 
				{
				    // Next level: the watch restarts, then mode 1 advances levelIndex or mode 2
				    // advances savedLevel before restartLevel is called.
				    game.animAngle=0;  
				    game.animFrames=0; 
				    game.animStep=0; 
                                game.animPhase=0; 
					
					if (game.gameMode == 1) {
					     game.levelIndex++;
		            }
					if (game.gameMode == 2) {
					     game.savedLevel++;
					}

					 game.restartLevel();
					AppState.state = 10;
				}

				if (hitTest(baseX+10, toScreenY(0.9f), game.buttonImage.getWidth()*1.5f, game.buttonImage.getHeight(), x, y, 5)) {
                    		AppState.state = 1;
				}

	    		  if (hitTest(baseX+10, toScreenY(-.93f), game.buttonImage.getWidth()*1.5f, game.buttonImage.getHeight(), x, y, 5)) 
				{
                               // Retry replays the same level. newRecord is cleared so the panel
                               // goes back to showing the stored high score.
                               game.newRecord=false;  
				    game.animAngle=0;  
				    game.animFrames=0; 
				    game.animStep=0; 
                                game.animPhase=0; 

					 game.restartLevel();
					AppState.state = 10;
				}


				 game.menuSelection=0;
			}
			break;
	
		case 10: //# game play
			
			// baseXp is the x of the pause and restart buttons. In play their hit areas use the
			// full width, 1.5 heights and an 8 pixel margin, wider than on the menu screens.
			baseXp=toScreenX(1.0f) - game.boardTitleImage.getWidth()/2+10;
			 // Every event in play stores its point here, and the press point is copied to
			 // downX/downY below, so on release the two pairs span the drag.
			 game.touchX =x;
			 game.touchY =y;

			if (eventType == 0) {

				 game.menuSelection=0;
				 // Because lastPieceIndex is cleared here, a press that lands on a button can
				 // never also arm a bird.
				 game.lastPieceIndex = -1;
				if (hitTest(baseXp, toScreenY(0.9f), game.buttonImage.getWidth(), game.buttonImage.getHeight()*1.5f, x, y, 8)) 
				{
					 game.menuSelection=1;
				}

		              if (hitTest(baseXp, toScreenY(-.93f), game.buttonImage.getWidth(), game.buttonImage.getHeight()*1.5f, x, y, 8)) 
				{
					 game.menuSelection=2;
				}

                               
				
			}

			if (eventType == 2) {

			baseXp=toScreenX(1.0f) - game.boardTitleImage.getWidth()/2+10;

				if (hitTest(baseXp, toScreenY(0.9f), game.buttonImage.getWidth(), game.buttonImage.getHeight()*1.5f, x, y, 8)) {

					// All four sound channels are stopped before the pause menu shows.
					game.stopSound(0);
					game.stopSound(1);
					game.stopSound(2);
					game.stopSound(3);
						
					AppState.state = 4;
				}
			
	    		  			if (hitTest(baseXp, toScreenY(-.93f), game.buttonImage.getWidth(), game.buttonImage.getHeight()*1.5f, x, y, 8)) {

					 game.restartLevel(); //# restart level
					AppState.state = 10;
				}


				 game.menuSelection=0;
			}
			
			// On a press this runs only when no button was hit. On a release menuSelection was
			// just cleared above, so the drag is always evaluated, but it can only fire when the
			// press armed a bird.
			if ( game.menuSelection == 0) {
					if (eventType == 0) {	

					 game.downX =x;
					 game.downY =y;

					 // Each press starts clean, with no selected piece, no touched cell and moved
					 // false, so an earlier shot cannot carry into this one.
					 game.selectedPiece = -1;
					 game.lastPieceIndex = -1;
					game.firstCol = game.firstRow = -1;

					 game.moved = false;
					//  array of user input 
					for ( int r = 0; r < game.gridRows; r++) {
						for ( int c = 0; c < game.gridCols; c++) {
								// Box centres follow the cells' home layout: originX from the left
								// edge, one box width per column and one box height per row below
								// y 0.9, here shifted 10 pixels left. The break leaves only the
								// column loop, so if the point is within 3 pixels of two rows, the
								// later row wins.
								if ( game.grid[r][c] != 0) {

									if (hitTest(
										toScreenX(-1.0f) + game.level.originX+ game.boxImage.getWidth()/2+ (c* game.boxImage.getWidth()-10),
										 toScreenY(0.9f) + game.boxImage.getHeight()/2 + r*  game.boxImage.getHeight(),
										game.boxImage.getWidth() / 2, game.boxImage.getHeight() / 2,
										 game.touchX,  game.touchY,  3)) {

										 game.firstCol = c;
										 game.firstRow = r;
										break;
									}
								}
						}
					}
					//  check for  intersecting with array or not 
					if ( game.firstCol != -1 &&  game.firstRow != -1) {
						for ( int b = 0; b < game.birdCount; b++) {
							if (hitTest(game.birds[b].x, game.birds[b].y,
									game.boxImage.getWidth() / 2, game.boxImage.getHeight() / 2,
										 game.touchX,  game.touchY,  5)) {
								// fired ball can move
								if (game.birds[b].dx == 0 && game.birds[b].dy == 0 && game.grid[game.firstRow][game.firstCol] !=0 && game.cells[game.firstRow][game.firstCol].dx ==0 && game.cells[game.firstRow][game.firstCol].dy ==0 && !game.rippleActive) {
									// A bird is armed only if it is still, lies within half a box
									// plus 5 pixels of the touch, the touched cell is occupied and
									// not moving, and no combo ripple is running. The last
									// matching bird wins.
									game.lastPieceIndex = b;
								}
							}
						}
					}
				}
				// dx and dy point from the release back to the press, so dx < 0 means the finger
				// moved right and dy < 0 means it moved down. dragX and dragY are the same drag
				// with the opposite sign.
				if (eventType == 2) {
					// move direcetion of ball
					float dx =  game.downX - game.touchX;
					float dy =  game.downY - game.touchY;
					double dragY = game.touchY - game.downY;
					double dragX = game.touchX - game.downX;


						double degree;
						// The drag runs from the press point (downX/downY) to the latest point
						// (touchX/touchY). Screen y grows downward, so 0 degrees is a straight
						// downward drag, 90 is right, 180 is up and 270 is left. The dragY == 0
						// branch avoids dividing by zero, and adding PI when dragY < 0 moves the
						// result into the upper half. A drag 40 right and 10 up gives atan(-4) +
						// PI, about 104 degrees, which is a right shot.
						degree = Math.toDegrees(
								(dragY == 0) ? (dragX >= 0 ) ? (Math.PI/2) : (-Math.PI/2)
										 : (dragY > 0) ? (atanSigned(dragX/dragY)) : (atanSigned(dragX/dragY) + Math.PI)
								);
						// After this shift, degree lies in 0..360. A drag 30 left and 10 down
						// gives atan(-3), about -71.6 degrees, which becomes 288.4 and falls
						// inside the left window.
						if(degree<0){ degree=360+degree; }

					// position and velocity of fired ball 
					if (game.lastPieceIndex >= 0 && dragTicks > 15) 
						{ 

						// The windows are open intervals, so a drag at exactly 45, 135, 225 or 315
						// degrees fires nothing. Only the right and down shots also check the sign
						// of dx or dy.
						if (dx < 0&&((degree >45 && degree <135))) {  //# right shot
							
					         game.moved = true;
						     game.frameIndex = 0;
					         game.moveDir=1;
					         dirIndex=0;
							    // frameIndex and dirIndex record the facing (0 right, 1 left, 2
							    // down, 3 up). update copies dirIndex to the bird's dir, which
							    // drawBoard uses to pick the bird image.
							    game.birds[game.lastPieceIndex].dx = AppState.ballSpeed;
						} else if (((degree >225 && degree <315)) ) { // left shot
	
				                 game.moved = true;
				                 game.frameIndex = 1;
				                 game.moveDir=2;
				                dirIndex=1;
				 	         game.birds[game.lastPieceIndex].dx = -AppState.ballSpeed;
				                }
						
						 // The down window covers 315 to 45 degrees, through 0.
						 // The horizontal and vertical chains are separate ifs, but their windows
						 // do not overlap, so at most one direction is set.
						 if (dy < 0&&(  ((degree >315 && degree < 360)||(degree >=0 && degree < 45)))) {  //#  down shot
						        game.moved = true;
						        game.frameIndex = 2;
						        game.moveDir=4;
                                game.birds[game.lastPieceIndex].dy =AppState.ballSpeed;
						     dirIndex=2;
						 
							
					        } else if ((degree >135 && degree <225)) {  // up shot
							     game.moved = true;
							     game.frameIndex = 3;
							     game.moveDir=3;
							     game.birds[game.lastPieceIndex].dy = -AppState.ballSpeed;
							      dirIndex=3;	
						     }

						// update raises dragTicks once every two updates, so after this reset the
						// next shot needs about 32 more updates; a release with dragTicks at 15 or
						// below does nothing.
						dragTicks = 0;
					}
					// moved was cleared on press and is set only when a direction matched, so
					// selectedPiece follows a fired bird only.
					if ( game.moved) {
						 game.selectedPiece =  game.lastPieceIndex;
					}
				}
			}
			
			break;
		//  level select, ten levels per page
		case 14:	
			
			if (eventType == 0) {
	

				 game.menuSelection=0;
				
				if (hitTest(toScreenX(-0.8f), toScreenY(0), game.leftImages[0].getWidth()/2, game.leftImages[0].getHeight()/2, x, y, 5)) 
				{
					 game.menuSelection=1;
				}
				
				if (hitTest(toScreenX(0.8f), toScreenY(0), game.leftImages[0].getWidth()/2, game.leftImages[0].getHeight()/2, x, y, 5)) 
				{
					 game.menuSelection=2;
				}
				
				
				if (hitTest(toScreenX(0.75f), toScreenY(-0.78f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) {
					 game.menuSelection=3;
				}
				
				
			// Nests sit five per row, 93 pixels apart from x -0.5, on rows at y 0.45 and -0.32,
			// matching paint. Unlike the other controls, a nest acts on the press itself.
			for ( int i = 0; i < 10; i++) {
					if (hitTest(toScreenX(-0.5f)+ (i%5)*93,
							(i < 5) ? toScreenY(0.45f) : toScreenY(-0.32f),
								 game.nestImages[0].getWidth() / 2,  game.nestImages[0].getHeight() / 2, x, y, 5)) {
								 					 // The level number is page * 10 + position + 1, so
								 					 // on page 1 the eighth nest (i 7) is level 18.
								 					 // levelIndex is assigned before the lock check, so a
								 					 // locked nest still changes it.
								 					 game.levelIndex = game.worldIndex * 10 + i + 1;
						 if ( game.levelIndex <=  game.starCount) { // only unlocked levels start
										 game.restartLevel();
							AppState.state = 11;
						}
						// worldIndex goes back to the first page whenever a nest is hit, whether
						// or not its level started.
						game.worldIndex=0;
					}
				}
			}

			if (eventType == 2) {
				
				if (hitTest(toScreenX(-0.8f), toScreenY(0), game.leftImages[0].getWidth()/2, game.leftImages[0].getHeight()/2, x, y, 5)) 
				{
					// Pages run from 0 to 2, levels 1 to 30, and the arrows stop at either end.
					if( game.worldIndex !=0)  game.worldIndex--;
				}
				
				if (hitTest(toScreenX(0.8f), toScreenY(0), game.leftImages[0].getWidth()/2, game.leftImages[0].getHeight()/2, x, y, 5)) 
				{
					
					if( game.worldIndex !=2)  game.worldIndex++;
				}
				
		

				if (hitTest(toScreenX(0.75f), toScreenY(-0.78f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) {
					 game.worldIndex=0;
					AppState.state = 6;
				}
				
					 game.menuSelection=0;
			}
			break;
		case 9:
			if (eventType == 0) {

				// A press marks sound (1), help (2) or back (4). This case does not clear
				// menuSelection first, so a press that misses every control keeps the previous
				// value.
				if (hitTest(toScreenX(0), toScreenY(0.35f), game.pauseBoardImage.getWidth()/2, game.pauseBoardImage.getHeight()/2, x, y, 5)) 
				{
					 game.menuSelection=1;
				}
				
				if (hitTest(toScreenX(0), toScreenY(0.35f) + 30+game.pauseBoardImage.getHeight(), game.pauseBoardImage.getWidth()/2, game.pauseBoardImage.getHeight()/2, x, y, 5)) 
				{
					 game.menuSelection=2;
				}

					if (hitTest(toScreenX(0.23f), toScreenY(-0.68f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) {
					 game.menuSelection=4;
				}
			}

			if (eventType == 2) {

				if (hitTest(toScreenX(0), toScreenY(0.35f), game.pauseBoardImage.getWidth()/2, game.pauseBoardImage.getHeight()/2, x, y, 5)) {
	
					// The sound and help rows share one rule: a release over either row toggles
					// sound if the press was on sound, and otherwise opens help (state 7).
					// Pressing help and releasing on the sound row therefore opens help.
					if (game.menuSelection==1) {
                            if (AppState.soundOn) {
                                AppState.soundOn = false;
                            } else {
                                AppState.soundOn = true;
                            }

					
					} else {
							AppState.state = 7;
			    	    }
					
				}
				if (hitTest(toScreenX(0), toScreenY(0.35f) +30+game.pauseBoardImage.getHeight(), game.pauseBoardImage.getWidth()/2, game.pauseBoardImage.getHeight()/2, x, y, 5)) {
				    if (game.menuSelection==1) {
                       
                            if (AppState.soundOn) {
                                AppState.soundOn = false;
                            } else {
                                AppState.soundOn = true;
                            }

				} else {
							AppState.state = 7;
			    	}
				}

				
					if (hitTest(toScreenX(0.23f), toScreenY(-0.68f), game.buttonImage.getWidth()/2, game.buttonImage.getHeight()/2, x, y, 5)) {
					AppState.state = 1;
				}
					 game.menuSelection=0;
			}
			break;
		
		}
		return true;
	}

    //#  update animaion and value of labels and buttons
	final void update() {
		// Each tick counter steps at a fixed divisor of ticks; for example, frame20 advances
		// once per 20 updates.
		game.animStep++;
		
		++ticks;
		// dragTicks gates shots in handlePointer, which needs it above 15.
		if (ticks % 2 == 0) dragTicks++;
		if (ticks % 11 == 0) frame11++;
		if (ticks % 20 == 0) frame20++;
		if (ticks % 13 == 0) frame13++;
		if (ticks % 4 == 0) frame4++;
		if (ticks % 13 == 0) frame13b++;
		if (ticks % 15 == 0) frame15++;
		if (ticks % 11 == 0) frame11b++;
		if (ticks % 4 == 0) frame4b++;
		if (ticks % 18 == 0) frame18++;
		if (ticks % 30 == 0) frame30++;
		if (ticks % 17 == 0) frame17++;
		if (ticks % 6 == 0) frame6++;
		spawnTicks++;
		// Every 250 updates one bird is picked for a flash lasting 150 updates; the modulo needs
		// birdCount above zero.
		if (spawnTicks %250 == 0) {
			 flashing = true;
			 randomIndex = game.random.nextInt() %  game.birdCount;
		}
		if ( flashing ) {
			 flashFrames++;
			flashTicks ++;
			if (flashTicks % 12 == 0) flashFrame12++;
			if (flashTicks % 20 == 0) flashFrame20++;
			if (flashTicks % 36 == 0) flashFrame36++;
			// At 150 the flash ends: randomIndex returns to -1 and flashTicks restarts for the
			// next flash.
			if (flashTicks ==150) {
				 randomIndex = -1;
				 flashing = false;
				 flashTicks = 0;
			}
		}
        //#  update animation of watch
		
        game.animPhase++; 
            // animPhase alternates 1, 0, so animAngle, the watch hand, gains one degree every two
            // updates, which gives a level 720 updates before time runs out.
            if(game.animPhase%2==0) {   game.animPhase=0; game.animAngle++;   }
        
		// animFrames counts blocks of 12 updates and is shown as played time in mode 2.
		if(game.animStep%12==0) { game.animFrames++;  game.animStep=0; } 
        
                // Reaching 360 degrees switches to time over (state 2). paint does not call update
                // in that state, so play freezes.
                if ( game.animAngle >=360) { AppState.state =  2;    }  
             
		soundTimer++;
		// Sounds 1, 2 and 3 each start once, at soundTimer 1, 51 and 101. After 300 the counter
		// restarts at 0, giving a 301-update cycle.
		if (soundTimer  > 0 && soundTimer <= 1) game.startSound(1);
		if (soundTimer  > 50 && soundTimer <= 51) game.startSound(2);
		if (soundTimer  > 100 && soundTimer <= 101) game.startSound(3);
		if (soundTimer  > 300) soundTimer = 0;

		tick++;
		// ball is moving so the array moves
		if ( game.firstRow >= 0 &&  game.firstCol >= 0) {
			// moveDir holds the direction set on release: 1 right, 2 left, 3 up, 4 down. 0
			// means nothing is pending.
			switch ( game.moveDir) {
			// right
			case 1:
				// This scans toward the shot direction for the first cell whose next neighbour is
				// occupied. If that cell lies beyond the touched one, the row shifts below and the
				// direction is consumed. If the touched cell's neighbour is already occupied, or
				// the edge is reached, moveDir stays set and the velocity goes to the cell
				// itself.
				for (int c =  game.firstCol; c <  game.gridCols; ++c) {
					if (c ==  game.gridCols-1) break;
					if ( game.grid[ game.firstRow][c+1] != 0) {
						if (c !=  game.firstCol) {
							 game.slideRight = true;
							 game.birds[game.lastPieceIndex].dir = dirIndex;
						   game.moveDir = 0;
						}
						break;
					}
				}
				break;
			// left
			case 2:
				// Mirror of the right case: it scans toward column 0 and sets slideLeft.
				for (int c =  game.firstCol; c >= 0; --c) {
					if (c == 0) break;
					if ( game.grid[ game.firstRow][c-1] != 0) {
						if (c !=  game.firstCol) {
							 game.birds[game.lastPieceIndex].dir = dirIndex;
							 game.slideLeft = true;
		      game.moveDir = 0; 
							}
						break;
					}
				}
				break;
				// up
			case 3:
				// Same scan, up the column toward row 0.
				for (int r =  game.firstRow; r >= 0; --r) {
					if (r == 0) break;
					if ( game.grid[r-1][ game.firstCol] != 0) {
						if (r !=  game.firstRow) {
							 game.birds[game.lastPieceIndex].dir = dirIndex;
							 game.slideUp = true;
		      game.moveDir = 0; 
							}
						break;
					}
				}
				break;
                        // down
			case 4:
				// Same scan, down the column toward the last row.
				for (int r =  game.firstRow; r < game.gridRows; ++r) {
					if (r ==  game.gridRows-1) break;
					if ( game.grid[r+1][ game.firstCol] != 0) {
						if (r !=  game.firstRow) {
							 game.birds[game.lastPieceIndex].dir = dirIndex;
							 game.slideDown = true;

		      game.moveDir = 0; 
									 }
						break;
					}
				}
				break;
			}

			// A direction still pending here means no slide was found. The bird's horizontal speed
			// passes to the touched cell, the bird stops and the pending direction is cleared.
			if ( (game.moveDir == 1 ||  game.moveDir == 2 )&& game.lastPieceIndex != -1 ) {
                                //  velocity foe array
				game.cells[game.firstRow][game.firstCol].dx =  game.birds[game.lastPieceIndex].dx;
				game.birds[game.lastPieceIndex].dx = 0;
                                 game.moveDir = 0; 
			}
			if ( (game.moveDir == 3 ||  game.moveDir == 4 )&& game.lastPieceIndex != -1 ) {
				game.cells[game.firstRow][game.firstCol].dy =  game.birds[game.lastPieceIndex].dy;
				game.birds[game.lastPieceIndex].dy = 0;
                                 game.moveDir = 0; 
			}
			// Reached  combo lenght for ball crashing
		
			if ( game.targetHits - 1 ==  game.hits && game.targetHits != 0) {
				 game.targetHits = 0;
						 game.hits = 0;


				 game.rippleActive = true;
			}
			// ball in right and array moving left
			if ( game.slideRight ) {
									
				// Worked example: row [a, b, 0, d, e] with firstCol 1. Each cell from firstCol
				// takes its right neighbour and the last becomes 0, giving [a, 0, d, e, 0]. Cells
				// are tested before they are overwritten, so b, d and e each add to targetHits (3
				// in all), and targetX ends at 4.
				for (int c =  game.firstCol; c <  game.gridCols; ++c) {
					// collision for the combo calc
					if ( game.grid[ game.firstRow][c] != 0) {
						 game.targetY =  game.firstRow;
						 game.targetX = c;
						 game.targetHits++;
					}
				
					// destory the array if it reaches max right corner
					if (c ==  game.gridCols - 1) {
						 game.grid[ game.firstRow][c] = 0;
					}else {
						 game.grid[ game.firstRow][c] =  game.grid[ game.firstRow][c+1];
					}
				}
			   game.slideRight = false;
			}
			// ball in left
			if ( game.slideLeft ) {
				// Mirror of the right slide: from firstCol down to 0, each cell takes its left
				// neighbour and column 0 becomes 0, each cell again tested before it is
				// overwritten.
				for (int c =  game.firstCol; c >= 0; --c) {
					if ( game.grid[ game.firstRow][c] != 0) {
						 game.targetY =  game.firstRow;
						 game.targetX = c;
						 game.targetHits++;
					}
					// destroy the array if it reaches max left corner

					if (c == 0) {
						 game.grid[ game.firstRow][c] = 0;
					}else {
						 game.grid[ game.firstRow][c] =  game.grid[ game.firstRow][c-1];
					}
				}
						 game.slideLeft = false;
			}
			// ball is in bottom
			if ( game.slideDown ) {
			
				// Column version: from firstRow downward, each cell takes the one below it and the
				// last row empties.
				for (int r =  game.firstRow; r < game.gridRows; ++r) {
					if ( game.grid[r][ game.firstCol] != 0) {
						 game.targetY = r;
						 game.targetX =  game.firstCol;
						 game.targetHits++;
					}
				
						if (r ==  game.gridRows-1) {
						 game.grid[r][ game.firstCol] = 0;
					}else {
						 game.grid[r][ game.firstCol] =  game.grid[r+1][ game.firstCol];
					}
				}
				 game.slideDown = false;
			}
			//  ball is in top
			if ( game.slideUp ) {
				// From firstRow upward, each cell takes the one above it and row 0 empties.
				for (int r =  game.firstRow; r >= 0; --r) {
					if ( game.grid[r][ game.firstCol] != 0) {
						 game.targetY = r;
						 game.targetX =  game.firstCol;
						 game.targetHits++;
					}

					if (r == 0) {
						 game.grid[r][ game.firstCol] = 0;
					}else {
						 game.grid[r][ game.firstCol] =  game.grid[r-1][ game.firstCol];
					}
				}
				 game.slideUp = false;
			}
			
			}
			
			

		// move the array and reset when reaches the final
		for (int r = 0; r <  game.gridRows; ++r) {
 			for (int c = 0; c <  game.gridCols; ++c) {
				 // Cells move by their own velocity, which a shot sets when it hands its speed to
				 // the touched cell.
				 game.cells[r][c].x +=  game.cells[r][c].dx;
				 game.cells[r][c].y +=  game.cells[r][c].dy;
				
				// A cell past any edge of the -1..1 frame stops and is placed back at its home
				// slot. drawBoard draws every cell, so the pushed box reappears there.
				if ( game.cells[r][c].x >toScreenX(1.0f) ||  game.cells[r][c].x < toScreenX(-1.0f)
						||  game.cells[r][c].y < toScreenY(1.0f)||  game.cells[r][c].y > toScreenY(-1.0f) ) {
					 game.cells[r][c].dx = 0;
						 game.cells[r][c].dy = 0;
					 game.cells[r][c].place(
						 game.scene.toScreenX(-1.0f) + game.level.originX + game.boxImage.getWidth()/2 + c * game.boxImage.getWidth(),
                        game.scene.toScreenY(0.9f) + game.boxImage.getHeight()/2 + r * game.boxImage.getHeight(),
						0, 0, true);
				}
			}		
		}

		// move the ball and check whether balls collide
		for (int b = 0; b <  game.birdCount; ++b) { // ball
				 // Each bird moves, then is tested against every bird, with itself excluded by b
				 // != c.
				 game.birds[b].x +=  game.birds[b].dx;
				 game.birds[b].y +=  game.birds[b].dy;
			
		

			// ball collision -> array ball or not after ball otion 
			for (int c = 0;  c < game.birdCount; ++c) {
					if (
						hitTest(game.birds[b].x,  game.birds[b].y, game.boxImage.getWidth()/2, game.boxImage.getHeight()/2,
							 game.birds[c].x,  game.birds[c].y, 5) && b!=c) {
							// Motion passes along a line of touching birds. The branches are
							// checked in the order right, left, down, up, so a pair takes at most
							// one. Here b moves right, hands its speed to c and stops.
							if ( game.birds[b].dx ==  AppState.ballSpeed) { // right				
							// collision for combo hit 
							 game.hits++;

								// hit ball sound
								 game.startSound(0);
			
						 game.birds[c].dx =  game.birds[b].dx;
						 game.birds[b].dx = 0;
							
							 // Snapping b a full box width from c puts the pair outside the hit
							 // range, so they do not collide again next update. With a 40 pixel
							 // box the gap is 40, beyond the 25 pixel range.
							 game.birds[b].x =  game.birds[c].x - game.boxImage.getWidth();
						 game.selectedPiece = c;
							
							// When this hit completes the combo, the struck bird is marked stuck
							// and its position fills the five trail points. trail starts, and
							// selectedPiece is cleared with its value kept in movedIndex.
							if ( game.targetHits - 1 ==  game.hits && game.targetHits != 0) {
									 movedIndex =  game.selectedPiece;
									
										 // hidden ball
							 game.selectedPiece = -1;
									// put smooth animation to indictae unfreeze
									for (int i = 0; i < 5; i++) {
									 game.trailX[i] =  game.birds[c].x;
									 game.trailY[i] =  game.birds[c].y;
									}
										 game.trail.start();
										 game.birds[c].stuck = true;
							}
						} else 	if ( game.birds[c].dx == - AppState.ballSpeed) { // left
							// collision for combo hit 
							 game.hits++;

								// hit ball sound
								 game.startSound(0);

							

							 // Left case: the moving bird is c, so speed flows from c to b, and c
							 // is set one width to the right of b.
							 game.birds[b].dx =  game.birds[c].dx;
						 game.birds[c].dx = 0;
						   
						  // fix the position
						    game.birds[c].x =  game.birds[b].x + game.boxImage.getWidth();
						   
							 game.selectedPiece = b;
							
							// Same completion step as the right branch, applied to b, the bird
							// that now moves.
							if ( game.targetHits - 1 ==  game.hits && game.targetHits != 0) {
										 movedIndex =  game.selectedPiece;
										 // hidden ball
							 game.selectedPiece = -1;
									// smooth animation to indictae unfreeze
									for (int i = 0; i < 5; i++) {
									 game.trailX[i] =  game.birds[b].x;
									 game.trailY[i] =  game.birds[b].y;
									}
										 game.trail.start();
										 game.birds[b].stuck = true;
									}
												
						} else 	if ( game.birds[b].dy ==  AppState.ballSpeed) {// top
							// collision for combo hit 
							 game.hits++;

								// hit ball sound
								 game.startSound(0);

					
							 // Downward case: b hands its speed to c and is set one box height
							 // above it.
							 game.birds[c].dy =  game.birds[b].dy;
						 game.birds[b].dy = 0;

							 game.birds[b].y =  game.birds[c].y - game.boxImage.getHeight();
						 game.selectedPiece = c;
							
							if ( game.targetHits - 1 ==  game.hits && game.targetHits != 0) {
							 movedIndex =  game.selectedPiece;
							 // hidden ball
							 game.selectedPiece = -1;
									// smooth animation to indictae unfreeze
									for (int i = 0; i < 5; i++) {
									 game.trailX[i] =  game.birds[c].x;
									 game.trailY[i] =  game.birds[c].y;
									}
										 game.trail.start();
										 game.birds[c].stuck = true;
										}
						} else 	if ( game.birds[c].dy == - AppState.ballSpeed) { // bottom
							// collision for combo hit 
							 game.hits++;

								// hit ball sound
								 game.startSound(0);

					
							 // Upward case: c hands its speed to b and is set one box height below
							 // it.
							 game.birds[b].dy =  game.birds[c].dy;
						 game.birds[c].dy = 0;

							 game.birds[c].y =  game.birds[b].y + game.boxImage.getHeight();
						 game.selectedPiece = b;
														
							if ( game.targetHits - 1 ==  game.hits && game.targetHits != 0) {
								 movedIndex =  game.selectedPiece;
								 // hidden ball
							 game.selectedPiece = -1;
									// smooth animation to indictae unfreeze
									for (int i = 0; i < 5; i++) {
									 game.trailX[i] =  game.birds[b].x;
									 game.trailY[i] =  game.birds[b].y;
									}
										 game.trail.start();
										 game.birds[b].stuck = true;
										}
						}
					// find the first occupied grid cell
					int brk = 1;
					// Runs for every touching pair, moving or not. The row-major scan stops both
					// loops at the first occupied cell and makes it the new firstRow/firstCol; on
					// an empty grid they keep their old values. stepCount grows by the number of
					// cells scanned.
					for (int row = 0; row <  game.gridRows && brk != 0 ; ++row) { 
						for (int col = 0; col <  game.gridCols && brk != 0 ; ++col) {
							 game.stepCount++;
							if ( game.grid[row][col] != 0 ) {
								brk=0;
										 game.firstRow = row;
										 game.firstCol = col;
							}
						}
					}
				}
			}
		}

		// birdsOut counts birds past any edge of the -1..1 frame. The level ends when all but one
		// have left, so with 4 birds, 3 out is enough.
		int birdsOut = 0;
		// logic for level success 
		for (int j = 0; j <  game.birdCount; ++j) {
			if ( game.birds[j].x > toScreenX(1.0f) ||  game.birds[j].x < toScreenX(-1.0f)
					||  game.birds[j].y < toScreenY(1.0f) ||  game.birds[j].y > toScreenY(-1.0f)) {
				birdsOut++;
			}
		}
		if ( game.birdCount-1 == birdsOut ) {
			// level selection mode 
			if ( game.gameMode == 1 ) {
								 // Mode 1 scores the remaining watch degrees times timeLimit:
								 // finishing at 100 degrees with timeLimit 5 gives 260 * 5 = 1300.
								 score = (360 -  game.animAngle) * game.timeLimit;
			}else {
				// reset off game story mode
				 score = 0;
			}
			// render shows the level's score from here.
			game.score = score;
					// Finishing level n unlocks level n + 1 when n + 1 beats the stored value.
					// After level 3 with 3 stored, starCount becomes 4 and 4 is saved, so the
					// level select shows nest 4 open.
					if(  game.gameMode == 1 && ( game.levelIndex+1)>( game.recordStore.loadUserMode())   ){
				    game.starCount= game.levelIndex+1;
				     game.recordStore.saveUserMode( (  game.levelIndex+1)+"");
					    
				 }
					// highScores is indexed by levelIndex - 1. render shows newRecord as
					// newHighImage.
					if ( game.gameMode == 1 && score > game.highScores[ game.levelIndex-1]) {
				 // The array slot and the saved score for levelIndex - 1 are updated together.
				 game.highScores[ game.levelIndex-1] = score;
				 game.newRecord = true;
				 game.recordStore.saveUserScores( game.highScores[ game.levelIndex-1],  game.levelIndex-1);
			}
			// save level
			if ( game.gameMode == 2 && (game.savedLevel+1>  game.recordStore.loadGameMode())		){
				 // In mode 2, savedLevel is stored when savedLevel + 1 exceeds the stored value,
				 // and newRecord flags the record.
				 game.newRecord = true;
				 game.recordStore.saveGameMode( game.savedLevel+"");
				
			}
			// paint calls update only in state 10, so this check and the saves run once per
			// finish. State 13 then shows the board for 20 frames before the level complete
			// screen.
			AppState.state = 13;
		}

	}


	/**
	 * Draws the screen of the current state, each control where handlePointer tests for it, and
	 * runs the game in play. stateFrames counts the frames of the states that only time leaves:
	 * the splash (0), the moment after the start-up ad (18), the countdown (11) and the level
	 * just finished (13).
	 */
	final void paint(Graphics gr) {
		int x, y;
		switch (AppState.state) {
		case 0:
		case 18:
			MainCanvas.drawRaw(gr, game.splashImage, 0, 0);
			// Splash lasts 20 frames, then goes to the start-up ad (16) after state 0, or to the
			// main menu after state 18.
			if (++stateFrames == 20) {
				stateFrames = 0;
				AppState.state = (AppState.state == 0) ? 16 : 1;
			}
			break;
		case 16: //# start-up ad
		case 17: //# exit ad
			// adFallbackImage is drawn when adImage is null.
			MainCanvas.drawRaw(gr, (game.adImage != null) ? game.adImage : game.adFallbackImage, 0, 0);
			if (AppState.state == 17) {
				MainCanvas.drawRaw(gr, game.exitAdImage, 0, 0);
			}
			// The download and skip banners run along the bottom edge, with skip in the right
			// corner.
			MainCanvas.drawRaw(gr, game.downloadAdImage, 0, game.canvasHeight - game.downloadAdImage.getHeight());
			MainCanvas.drawRaw(gr, game.skipAdImage, game.canvasWidth - game.skipAdImage.getWidth(),
					game.canvasHeight - game.skipAdImage.getHeight());
			break;
		case 1: //# main menu: play, store, options, about, exit
			MainCanvas.drawRaw(gr, game.bgImages[0], 0, 0);
			// Row i takes its labels from items[i]. Rows alternate 0.1 left and right of centre
			// and step one button height plus 5 pixels down, and row i is highlighted for
			// selection i+1.
			Image[][] items = { game.playImages, game.highscoreImages, game.optionImages, game.aboutusTitleImages, game.exitImages };
			for (int i = 0; i < 5; i++) {
				drawControl(gr, game.menuButtonImage, items[i], toScreenX((i % 2 == 1) ? 0.1f : -0.1f),
						toScreenY(0.595f) + i * (game.menuButtonImage.getHeight() + 5), game.menuSelection == i + 1);
			}
			break;
		case 6: //# game modes
			MainCanvas.drawRaw(gr, game.bgImages[0], 0, 0);
			MainCanvas.drawAnchored(gr, game.modeImage, toScreenX(0), toScreenY(0.8f));
			drawControl(gr, game.menuButtonImage, game.timezoneImages, toScreenX(0), toScreenY(0.2f), game.menuSelection == 1);
			drawControl(gr, game.menuButtonImage, game.arcadeImages, toScreenX(0),
					toScreenY(0.2f) + 30 + game.menuButtonImage.getHeight(), game.menuSelection == 2);
			drawControl(gr, game.buttonImage, game.backImages, toScreenX(0.23f), toScreenY(-0.68f), game.menuSelection == 3);
			break;
		case 14: //# level select, ten levels per page
			MainCanvas.drawRaw(gr, game.levelBgImage, 0, 0);
			MainCanvas.drawAnchored(gr, game.leftImages[(game.menuSelection == 1) ? 1 : 0], toScreenX(-0.8f), toScreenY(0));
			MainCanvas.drawAnchored(gr, game.rightImages[(game.menuSelection == 2) ? 1 : 0], toScreenX(0.8f), toScreenY(0));
			drawControl(gr, game.buttonImage, game.backImages, toScreenX(0.75f), toScreenY(-0.78f), game.menuSelection == 3);
			for (int i = 0; i < 10; i++) {
				int level = game.worldIndex * 10 + i + 1;
				x = toScreenX(-0.5f) + (i % 5) * 93;
				y = (i < 5) ? toScreenY(0.45f) : toScreenY(-0.32f);
				// Nest image 0 marks an unlocked level (at or below starCount), image 1 a locked
				// one.
				MainCanvas.drawAnchored(gr, game.nestImages[(level <= game.starCount) ? 0 : 1], x, y);
				// Each digit is drawn centred at x + i*w, so starting (length - 1) * w / 2 to the
				// left centres the number on the nest: level 12 with 20 pixel digits starts 10
				// pixels left.
				drawSmallDigits(gr, level, x - (("" + level).length() - 1) * game.whiteFontImages[0].getWidth() / 2, y);
			}
			break;
		case 11: //# countdown 3, 2, 1, go
			drawBoard(gr);
			// stateFrames 0 to 29 play rows 2, 1 and 0 of countdownImages, ten frames each (frame
			// 14 is [1][4]); frames 30 to 39 hold row 3, and play starts at 40.
			MainCanvas.drawAnchored(gr, (stateFrames < 30) ? game.countdownImages[2 - stateFrames / 10][stateFrames % 10] : game.countdownImages[3][0],
					toScreenX(-0.32f), toScreenY(0));
			if (++stateFrames == 40) {
				stateFrames = 0;
				AppState.state = 10;
			}
			break;
		case 10: //# game play
			// update runs before drawing, so each frame shows the positions after this tick; this
			// is the only call to update here, so play advances only in state 10.
			update();
			drawBoard(gr);
			render(gr);
			break;
		case 4: //# pause menu: main menu, resume, sound
			drawBoard(gr);
			// Same coordinates as the pause hit tests in handlePointer; the third row is the sound
			// toggle.
			x = toScreenX(1.0f) - game.boardTitleImage.getWidth() / 2 + 10;
			y = toScreenY(0.48f) + game.buttonImage.getHeight() / 2;
			drawControl(gr, game.pauseBoardImage, game.mainMenuImages, x, y, game.menuSelection == 1);
			drawControl(gr, game.pauseBoardImage, game.resumeImages, x, y + 90, game.menuSelection == 2);
			drawSound(gr, x, y + 2 * 90);
			break;
		case 2: //# time over
			drawBoard(gr);
			render(gr);
			MainCanvas.drawAnchored(gr, game.failedImage, toScreenX(-0.32f), toScreenY(0));
			break;
		case 13: //# level done, on to its screen
			drawBoard(gr);
			render(gr);
			// The finished board holds for 20 frames before the level complete screen adds its
			// buttons.
			if (++stateFrames == 20) {
				stateFrames = 0;
				AppState.state = 12;
			}
			break;
		case 12: //# level complete
			drawBoard(gr);
			render(gr);
			MainCanvas.drawAnchored(gr, game.levelDoneImage, toScreenX(-0.32f), toScreenY(0));
			drawControl(gr, game.buttonImage, game.nextImages, toScreenX(0.0f), toScreenY(-.88f), game.menuSelection == 4);
			break;
		case 9: //# options: sound, help, back
			MainCanvas.drawRaw(gr, game.bgImages[game.bgFrame % 4], 0, 0);
			MainCanvas.drawAnchored(gr, game.boardImage, toScreenX(0), toScreenY(0));
			drawSound(gr, toScreenX(0), toScreenY(0.35f));
			drawControl(gr, game.pauseBoardImage, game.helpImages, toScreenX(0),
					toScreenY(0.35f) + 30 + game.pauseBoardImage.getHeight(), game.menuSelection == 2);
			drawControl(gr, game.buttonImage, game.backImages, toScreenX(0.23f), toScreenY(-0.68f), game.menuSelection == 4);
			break;
		case 5: //# about
		case 7: //# help
			MainCanvas.drawRaw(gr, game.bgImages[0], 0, 0);
			// One case serves both about and help, choosing the text image and the back button's x
			// by state.
			MainCanvas.drawAnchored(gr, (AppState.state == 7) ? game.helpImage : game.aboutTextBig, toScreenX(0), toScreenY(0.1f));
			drawControl(gr, game.buttonImage, game.backImages, toScreenX((AppState.state == 7) ? 0.0f : 0.82f),
					toScreenY(-0.83f), game.menuSelection == 1);
			break;
		}
	}

	//# a control: its background, then its label, the second one while it is selected
	private static void drawControl(Graphics gr, Image back, Image[] label, int x, int y, boolean selected) {
		MainCanvas.drawAnchored(gr, back, x, y);
		// label must hold at least two images: 0 normal, 1 selected.
		MainCanvas.drawAnchored(gr, label[selected ? 1 : 0], x, y);
	}

	//# the sound row, crossed out while sound is off
	private void drawSound(Graphics gr, int x, int y) {
		MainCanvas.drawAnchored(gr, game.pauseBoardImage, x, y);
		MainCanvas.drawAnchored(gr, game.soundOnImage, x, y);
		// The sound row has no highlighted label; only the cross shows its state.
		if (!AppState.soundOn) {
			MainCanvas.drawAnchored(gr, game.crossImage, x, y);
		}
	}

	//# the board: background, boxes, birds facing their way, and the trail behind a freed bird
	private void drawBoard(Graphics gr) {
		MainCanvas.drawRaw(gr, game.bgImages[game.bgFrame % 4], 0, 0);
		for (int r = 0; r < game.gridRows; r++) {
			for (int c = 0; c < game.gridCols; c++) {
				MainCanvas.drawAnchored(gr, game.boxImage, (int) game.cells[r][c].x, (int) game.cells[r][c].y);
			}
		}
		for (int b = 0; b < game.birdCount; b++) {
			Sprite bird = game.birds[b];
			// Column dir is the facing copied from dirIndex when the bird's shot slid a line;
			// variant wraps around the number of image rows.
			MainCanvas.drawAnchored(gr, game.birdBkImages[bird.variant % game.birdBkImages.length][bird.dir], (int) bird.x, (int) bird.y);
		}
		if (game.trail.running) {
			// Trail points shift back one place each frame and the newest takes the freed bird's
			// position, so the five clouds follow it, each one frame behind the next.
			for (int i = 4; i > 0; i--) {
				game.trailX[i] = game.trailX[i - 1];
				game.trailY[i] = game.trailY[i - 1];
			}
			game.trailX[0] = game.birds[movedIndex].x;
			game.trailY[0] = game.birds[movedIndex].y;
			for (int i = 0; i < 5; i++) {
				MainCanvas.drawAnchored(gr, game.cloudImages[i % 4], (int) game.trailX[i], (int) game.trailY[i]);
			}
			// A bird can be picked again once the trail of the chain that set rippleActive ends.
			if (!game.trail.tick()) {
				game.rippleActive = false;
			}
		}
	}

     // # ui setting with labels and buttons
	final void render( Graphics gr) {

		int xPos,yPos;
		
		String text;
          // baseX is the centre of the side panel at the right edge, and baseY is the reference
          // for its three text panels, which sit 90 pixels apart.
          float baseX=(toScreenX(1.0f) - game.boardTitleImage.getWidth()/2);
	      float baseY=(toScreenY(0.65f) + game.buttonImage.getHeight()/2);
        
        // The anchor HCENTER | VCENTER places every image by its centre. That is why the hit
        // tests use half widths and heights.
        gr.drawImage( game.boardTitleImage, toScreenX(1.0f) - game.boardTitleImage.getWidth()/2, toScreenY(0.0f), Graphics.HCENTER | Graphics.VCENTER);
        gr.drawImage( game.buttonImage, (int)baseX+10, toScreenY(0.90f), Graphics.HCENTER | Graphics.VCENTER);
                
           // The top button reads pause during play and menu in the other states that call render
           // (2, 12 and 13).
           if (AppState.state == 10) {
	    	gr.drawImage(game.pauseImages[0], (int)baseX+10, toScreenY(0.90f), Graphics.HCENTER | Graphics.VCENTER); 
		
        } else {	
	    	gr.drawImage(game.menuImages[0], (int)baseX+10, toScreenY(0.90f), Graphics.HCENTER | Graphics.VCENTER); 
          }
                   
        for (int k=0; k<3;k++)
        {
        	                            //text panels of buttons
           gr.drawImage(game.panelImage, (int)baseX+2, (int)( baseY+game.panelImage.getHeight()/2-40+k*90 ), Graphics.HCENTER | Graphics.VCENTER);	
           // Panel titles depend on mode: score and best in mode 1, played time and achievement in
           // mode 2; the third always reads level.
           switch(k)
           {
               case 0:   
               if( game.gameMode == 1){
                   gr.drawImage(game.scoreImage, (int)baseX+16, (int)( baseY+game.panelImage.getHeight()/2-62+k*90 ), Graphics.HCENTER | Graphics.VCENTER);
            
                } else {
                   gr.drawImage(game.playedTimeImage, (int)baseX+17, (int)( baseY+game.panelImage.getHeight()/2-62+k*90 ), Graphics.HCENTER | Graphics.VCENTER);  
                }
               break; 
               case 1:  
                  // newHighImage shows while newRecord is set, either by a mode 1 high score or by
                  // mode 2 progress in update.
                  if( game.newRecord){
                       gr.drawImage(game.newHighImage, (int)baseX-58, toScreenY(0.15f), Graphics.HCENTER | Graphics.VCENTER);  
                  }
               if( game.gameMode == 1){
                       gr.drawImage(game.highscoreImage, (int)baseX+16, (int)( baseY+game.panelImage.getHeight()/2-62+k*90 ), Graphics.HCENTER | Graphics.VCENTER);   
       
                } else {
                   gr.drawImage(game.achiImage, (int)baseX+17, (int)( baseY+game.panelImage.getHeight()/2-62+k*90 ), Graphics.HCENTER | Graphics.VCENTER);  
                }
               break; 
                case 2: 
                 gr.drawImage(game.levelImage, (int)baseX+16,(int)( baseY+game.panelImage.getHeight()/2-62+k*90 ), Graphics.HCENTER | Graphics.VCENTER);   
                break;
           }           
        }
         gr.drawImage( game.watchImage, (int)baseX+2, (int) (baseY+game.panelImage.getHeight() + 200), Graphics.HCENTER | Graphics.VCENTER);
         // The watch hand is rotated by animAngle degrees, the value update counts up to 360.
         gr.drawImage( MainCanvas.rotateImage( game.watchinImage,  game.animAngle), (int)baseX+15, (int) (baseY+game.panelImage.getHeight()+196), Graphics.HCENTER | Graphics.VCENTER);
          gr.drawImage( game.buttonImage, (int)baseX+9, toScreenY(-.93f), Graphics.HCENTER | Graphics.VCENTER);
        
           // Bottom button: retry in mode 1; in mode 2, retry after time over or on level
           // complete, and reset during play.
           if ( game.gameMode == 1) {            
	    		gr.drawImage( game.retryImages[0], (int)baseX+10, toScreenY(-.93f), Graphics.HCENTER | Graphics.VCENTER);
	      } else             			
            {
           if(AppState.state == 2 || AppState.state == 12 ) {            
	    		gr.drawImage( game.retryImages[0], (int)baseX+10, toScreenY(-.93f), Graphics.HCENTER | Graphics.VCENTER);
	    	}
            else 				
            {
                gr.drawImage( game.resetImages[0], (int)baseX+10, toScreenY(-.93f), Graphics.HCENTER | Graphics.VCENTER);
            
            }
           }
		 yPos=(int) ( baseY+game.panelImage.getHeight()/2-22);
           //#   label updating 
          if ( game.gameMode == 1) {
              	 // highScores is read at levelIndex - 1, so mode 1 needs levelIndex to be at least
              	 // 1.
              	 text = game.highScores[ game.levelIndex-1] + "";
		 // Starting n*w/2 left of baseX + 18 puts the number's centre half a digit left of that
		 // point: 3 digits of 16 pixels start at baseX - 6 and centre at baseX + 10.
		 xPos = (int) (baseX + 18-text.length()* game.fontImages[0].getWidth()/2);
		drawDigits(gr,  game.score,(int) (baseX + 18- (game.score + "").length()* game.fontImages[0].getWidth()/2), yPos);
                  // After a new record, the best line shows this score instead of the stored one.
                  if(! game.newRecord){
		     drawDigits(gr,  game.highScores[ game.levelIndex-1], xPos, yPos+90); 
                } else {              
                drawDigits(gr,  game.score, xPos, yPos+90); 
                   }
		drawDigits(gr,  game.levelIndex, (int) (baseX + 13), yPos+90*2);
              }
              
	     else {
                 text = game.animFrames + "";
		 xPos = (int) (baseX + 18-text.length()* game.fontImages[0].getWidth()/2);
               gr.drawImage( game.thlevelImage, (int) baseX + 27, yPos+90, Graphics.HCENTER | Graphics.VCENTER);         
		                  
		 drawDigits(gr,  game.animFrames, xPos, yPos);
                 // Mode 2's middle line reads the stored progress straight from the record store
                 // on every frame.
                 drawDigits(gr,  game.recordStore.loadGameMode(), (int) baseX - 22, yPos+90); 
		 drawDigits(gr,  game.savedLevel, (int) (baseX + 13), yPos+90*2);
              }
                 //#  button selection and dislaying color
	 switch ( game.menuSelection) 
		{
			// The highlight draws image 1 of the same button over the normal image drawn above.
			case 1:
                                  
	      if(AppState.state == 10) {            
	    		gr.drawImage( game.pauseImages[1], (int)baseX+10, toScreenY(0.90f), Graphics.HCENTER | Graphics.VCENTER);
	      			
	    	} else {				
	    		gr.drawImage( game.menuImages[1], (int)baseX+10, toScreenY(0.90f), Graphics.HCENTER | Graphics.VCENTER);
	    		
			}
			break;

			case 2:
                                 // The highlight picks retry after time over, on level complete or
                                 // during mode 1 play, and reset otherwise.
                                 if( AppState.state == 2 || AppState.state == 12 || (AppState.state == 10 && game.gameMode == 1)  ) {            
	    			gr.drawImage( game.retryImages[1], (int)baseX+10, toScreenY(-.93f), Graphics.HCENTER | Graphics.VCENTER);
	    		
	    	} else {				
	    		gr.drawImage( game.resetImages[1], (int)baseX+10, toScreenY(-.93f), Graphics.HCENTER | Graphics.VCENTER);
	    		
			}
			break;
                }
	          


	}
	
       
           //# intersection logic for buttons
	static boolean hitTest(float x0, float y0, float w, float h, float x, float y, float off) {
		// Inclusive rectangle test around a centre: with centre (100, 50), w 40, h 20 and off 5, x
		// 145 is inside and x 146 is outside.
		if (Math.abs(x - x0) <= w+off && Math.abs(y - y0) <= h+off)  return true;
		return false;
	}
	
     
		//# map -1..1 coordinates to screen width and height
	final int toScreenX(float x) { return (int)((x + 1.0f) * game.canvasWidth / 2.0f); }
	/**
	 * Both map the -1..1 frame to pixels, with y flipped so 1 is the top. On a 640 by 360 canvas,
	 * toScreenX(0.5) is 480 and toScreenY(0.5) is 90; the int cast truncates.
	 */
	final int toScreenY(float y) { return (int)((1.0f - y) * game.canvasHeight / 2.0f); }

 
	//#  painting numbers for various labels by dislaying them
	private void drawDigits( Graphics gr, int num, int x, int y) {
		//  invert the values for -ve number
		if (num < 0) num = -num;
	    // Negating Integer.MIN_VALUE leaves it negative; its '-' gives d = -3 below, which the
	    // range check skips.
	    String s = "" + num;
		float w =  game.fontImages[0].getWidth();
		int d;
		for (int i = 0; i < s.length(); i++) {
			d = s.charAt(i) - '0';
			// Characters with no matching digit image are skipped rather than drawn.
			if (d >= 0 && d < game.fontImages.length) {
				// Digit i is centred at x + i*w, so x is the centre of the first digit.
				gr.drawImage( game.fontImages[d], (int) (x + i * w), y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}
		//#  painting small numbers
	final void drawSmallDigits( Graphics gr, int num, int x, int y) {
		// negative numbers are drawn without a sign
		if (num < 0) num = -num;
	    String s = "" + num;
		float w =  game.whiteFontImages[0].getWidth();
		int d;
		// one digit image per character
		for (int i = 0; i < s.length(); i++) {
			d = s.charAt(i) - '0';
			// Same layout as drawDigits, using the white font.
			if (d >= 0 && d < game.whiteFontImages.length) {
				gr.drawImage( game.whiteFontImages[d], (int) (x + i * w), y, Graphics.HCENTER | Graphics.VCENTER);
			}
		}
	}

	//#   rational approximation of atan on a reduced range
    private static double atanCore(double x) {
        double x2 = x * x;
        // The polynomials are in x squared and the ratio is multiplied by x at the end, so
        // atanCore(-x) is -atanCore(x) and atanCore(0) is 0; atanReduce passes it only arguments
        // of small magnitude.
        double ratio = ((((x2 * 16.15364129822302 + 268.42548195503974) * x2
                + 1153.029351540485) * x2 + 1780.406316433197) * x2 + 896.7859740366387)
                / (((((x2 + 58.95697050844462) * x2 + 536.2653740312153) * x2
                + 1666.7838148816338) * x2 + 2079.33497444541) * x2
                + 896.7859740366387);
        return ratio * x;
    }

    private static double atanReduce(double x) {
        // Splits positive x into three ranges so that atanCore only sees small arguments.
        if (x < 0.41421356237309503) {
            return atanCore(x);
        } else if (x > 2.414213562373095) {
            // Large x uses atan(x) = PI/2 - atan(1/x).
            return Math.PI / 2.0 - atanCore(1.0 / x);
        } else {
            // Middle x uses atan(x) = PI/4 + atan((x - 1)/(x + 1)); x = 1 gives PI/4 +
            // atanCore(0), exactly PI/4.
            return Math.PI / 4.0 + atanCore((x - 1.0) / (x + 1.0));
        }
    }

    private static double atanSigned(double x) {
        // atan is odd, so negative input is handled by reflecting atanReduce(-x); an input of 0
        // yields 0.
        return (x > 0.0) ? atanReduce(x) : (-atanReduce(-x));
    }

    /**
     * Leaves game null. paint, update and handlePointer dereference game, so they need an instance
     * built with the MainCanvas constructor.
     */
    public GameView() {
    }

    /**
     * Frames spent in a timed state in paint; reset to 0 at each timed transition.
     */
    int stateFrames;
    /**
     * Shot gate: handlePointer fires only when this exceeds 15, and resets it afterwards.
     */
    int dragTicks;
    private int tick;
    /**
     * Level score that update computes at level end and copies to game.score.
     */
    int score;
    int spareD;
    private int  flashFrames;
    private int ticks;
    private int soundTimer;
    int hintIndex;
    int spareF;
    /**
     * Index of the bird that drawBoard's trail follows; set when a combo completes.
     */
    int movedIndex;
    int spareH;
    /**
     * Facing of the last shot (0 right, 1 left, 2 down, 3 up), copied to the bird's dir when a
     * slide starts.
     */
    private int  dirIndex;
    private int  flashTicks;
    /**
     * True while a bird flash runs; spawnTicks starts one every 250 updates.
     */
    private boolean flashing;
    private int  spawnTicks;
    /**
     * Bird picked for the current flash, or -1 when there is none.
     */
    int randomIndex;
    int frame20;            
    int frame13;            
    int frame11;            
    int frame4;             
    int frame15;             
    int frame11b;             
    int frame13b;             
    int frame4b;             
    int frame30;             
    int frame17;             
    int frame18;             
    int frame6;            
    private int flashFrame36;
    private int flashFrame20;
    private int flashFrame12;
    int spareV;

}
