/*
 * Tracks a level goal as a countdown of blocks left to break, either of one block type or of every
 * block, and draws its progress. Game code calls a decreaseBlock overload as blocks are destroyed,
 * isComplete reports when the count reaches zero, and the render methods draw the icon and the
 * count or percentage, stacked by index.
 */
package com.selbeno;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class Mission{
	public enum MissionType{
		BLOCK_COLOR, DESTROY_ALL
	}
	MissionType missionType;
	int numBlocosInicial;
	int numBlocos;
	TextureRegion texture;
	Block.BlockType blockType;

	//just one type of block, the must be destroyed to complete the level
	public Mission(int numBlocos,Block.BlockType blockType){
		missionType = MissionType.BLOCK_COLOR;
		this.numBlocos = numBlocos;
		this.texture = Assets.getBlockTexture(blockType);
		this.blockType = blockType;
	}
	//destroy all the blocks in the board
	public Mission(int numBlocos){
		missionType = MissionType.DESTROY_ALL;
		this.numBlocosInicial = numBlocos;
		this.numBlocos = numBlocos;
	}
	public boolean decreaseBlock(Block.BlockType blockType){
		boolean isMissionBlock =false;
		// A DESTROY_ALL mission never sets blockType, so it stays null and this comparison matches
		// only a null argument.
		if(this.blockType == blockType){
			if(numBlocos>0){
				numBlocos-=1;
			}
			// Still true once the count has reached zero, so the caller learns the block belongs
			// to this mission even after it is complete.
			isMissionBlock=true;
		}
		return isMissionBlock;
	}
	
	public boolean decreaseBlock(){//DESTROY_ALL
		if(numBlocos>0 && missionType == MissionType.DESTROY_ALL){
			numBlocos-=1;
			return true;
		}
		return false;
	}
	public boolean isComplete(){
		return this.numBlocos == 0;
	}
	
	public void renderMissionBlocks(SpriteBatch batch,int index){
		if(this.missionType == MissionType.BLOCK_COLOR){
			// Each index sits 0.55 units lower: index 0 gives y = 23.5 - 0.25 - 0.55 = 22.7, index
			// 1 gives 22.15.
			batch.draw(this.texture, 0.5f, SelbeNoGame.LEVEL_HEIGHT-SelbeNoGame.BORDER_THICKNESS-(0.55f)*(index+1), 0.49f,0.49f);
			if(isComplete()){
				batch.draw(Assets.greenCheck, 0.5f+0.75f, SelbeNoGame.LEVEL_HEIGHT-SelbeNoGame.BORDER_THICKNESS-(0.55f)*(index+1), 0.49f,0.49f);
			}
		}else{//DESTROY_ALL
			// Four quarter-size blocks form a 2x2 icon at the same height as index 0 of a colour
			// mission.
			batch.draw(Assets.blockred, 0.5f, 22.7f, 0.24f,0.24f);
			batch.draw(Assets.blockblue, 0.5f, 22.95f, 0.24f,0.24f);
			batch.draw(Assets.blockpurple, 0.75f, 22.7f, 0.24f,0.24f);
			batch.draw(Assets.blockgreen, 0.75f, 22.95f, 0.24f,0.24f);
			if(isComplete()){
				batch.draw(Assets.greenCheck, 0.5f+0.75f, 22.7f, 0.49f,0.49f);
			}
		}
			
	}
	
	
	
	public void renderMissionFonts(SpriteBatch batch, BitmapFont font, int index){
		if(this.missionType == MissionType.BLOCK_COLOR){
			if(!isComplete()){
				font.draw(batch, Integer.toString(numBlocos), 0.1f*Gdx.graphics.getWidth(), Gdx.graphics.getHeight()*(1-(0.0149f+0.0234f*index)));
			}
		}else{//DESTROY_ALL
			if(!isComplete()){
				// Integer division: with 7 of 20 blocks left, 700/20 = 35, so 65% is shown.
				font.draw(batch, Integer.toString(100 - (numBlocos*100)/numBlocosInicial) + "%", 0.1f*Gdx.graphics.getWidth(), Gdx.graphics.getHeight()*(1-(0.0149f)));
			}
		}
			
	}
}
