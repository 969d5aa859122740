/*
 * Turns a TreeBookChapter's book and chapter list into one JSON-ready object. The constructor
 * copies the book-level fields and resolves the cover image. It then wraps each ChapterInfo from
 * getTreeChapters in a Child, keeping the list's order. Child turns download states and purchase
 * checks into small integer codes. Values are copied once at construction, so a new instance is
 * needed to show changed state; toJSONStr then serializes the result through its getters.
 */
package com.up366.mobile.flipbook.htmlbook.jsonobj;

import com.alibaba.fastjson.JSON;
import com.up366.common.bitmap.BitmapMgr;
import com.up366.common.utils.BitmapUtil;
import com.up366.logic.flipbook.db.BookInfo;
import com.up366.logic.flipbook.db.ChapterInfo;
import com.up366.logic.flipbook.logic.gjsbook.TreeBookChapter;
import com.up366.logic.flipbook.logic.gjsbook.pagemodel.CatalogChapter;
import com.up366.logic.mine.logic.account.buystate.BuyStateUtil;

import java.util.ArrayList;
import java.util.List;

public class HtmlBookChapter {
	private int authDate;// 试用到期时间
	private String bookId;// 书籍的ID
	private String bookName;// 书名
	private String imgUrl;// 图书的封面地址，包含完整的路径，从网络和缓存目录两个地址
	private int isFree;// 该书是否可读：0：可以显示读完的资源，1：表示免费，所有可以读
	private String price;// 该书的价格
	private int productId;// 产品ID
	private int studyPro;// 书籍的学习进度，其值为0~100之间的数，空或0表示未开始学习，1-100表示学习过程中，100表示已经学习完。

	/**
	 * Filled once by the constructor with one Child per entry of getTreeChapters, in that list's
	 * order.
	 */
	private List<Child> children;

	/**
	 * Flat per-chapter record: children are not nested, and the tree shape is carried only by
	 * parentId.
	 */
	static class Child{
		private String id;// id章节的ID，如：s1.1
		private String displayName;// 章节名
		private int order;// 章节序号
		private boolean isContent;// 是否有内容。如果有正文，此值为true，否则为false
		private int isFree;// 是否免费，值：0：不可读，1：可读。
		private String parentId;// 章节父ID
		private int lockState;// 锁定状态，值：0：未锁定，1：已锁定
		private int chapterState;// 章节的下载状态(
									// 0：未下载；1：下载中；2：已下载；3：有更新)
		private int type;// 章节类型，值：0：普通章节，1：综合练习，
		private int finished;// 完成状态，值：0：未完成，1：完成
		private String welcomeFile;// 章节欢迎页HTML接口路径
		private int studyPro;// 章节学习进度，其值为0~100之间的数，空或0表示未开始学习，1-100表示学习过程中，100表示已经学习完
		private String chapterPoster;// 章节海报
		private String zipUrl;
		private String taskId;
		private float score;// 知识点内容的分数：影响章节前面得到的分数和得到的星星颜色
		
		
		/**
		 * Maps one ChapterInfo to the codes in these fields. Raw download states fold into four
		 * values: -1 or 0 gives 0, and 1, 2 or 3 give 1. State 4 gives 3 when the chapter has
		 * content and needs an update, otherwise 2. Any other state keeps the default 0. For
		 * example, state 4 with isContent false gives 2 even if an update is flagged.
		 */
		public Child(BookInfo book, ChapterInfo tc) {
			int downStatus = 0;//0:未下载
			switch (tc.getDownState()) {
			case -1:
			case 0:
				downStatus = 0;
				break;
			case 1:
			case 2:
			case 3:
				downStatus = 1;//1：下载中
				break;
			case 4:
				if(tc.isContent() && tc.isNeedUpdate()){
					downStatus = 3;
				}else{
					downStatus = 2;//已下载
				}
				break;
			}
			
			this.setId(tc.getId());
			this.setDisplayName(tc.getName());
			this.setOrder(tc.getOrderNo());
			this.setIsContent(tc.isContent());
			// 1 when BuyStateUtil.hasBuy reports this chapter as bought for the book, otherwise 0.
			this.setIsFree(BuyStateUtil.hasBuy(book, tc) ? 1 : 0);
			
			this.setParentId(tc.getPid());
			this.setLockState(tc.getIsLock());
			this.setChapterState(downStatus);
			
			this.setType(tc.getType());
			this.setFinished(tc.getIsFinished());
			this.setWelcomeFile(tc.getWelFile());
			this.setStudyPro(tc.getUnitStudyPercent());
			this.setChapterPoster(tc.getPictureUrl());
			this.setZipUrl(tc.getZipUrl());
			this.setTaskId(tc.getTaskId());
			this.setScore(tc.getScore());// 知识点内容的分数：影响章节前面得到的分数和得到的星星颜色
		}
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		public int getOrder() {
			return order;
		}
		public void setOrder(int order) {
			this.order = order;
		}
		public boolean getIsContent() {
			return isContent;
		}
		public void setIsContent(boolean isContent) {
			this.isContent = isContent;
		}
		public int getIsFree() {
			return isFree;
		}
		public void setIsFree(int isFree) {
			this.isFree = isFree;
		}
		public String getParentId() {
			return parentId;
		}
		public void setParentId(String parentId) {
			this.parentId = parentId;
		}
		public int getLockState() {
			return lockState;
		}
		public void setLockState(int lockState) {
			this.lockState = lockState;
		}
		public int getChapterState() {
			return chapterState;
		}
		public void setChapterState(int chapterState) {
			this.chapterState = chapterState;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getFinished() {
			return finished;
		}
		public void setFinished(int finished) {
			this.finished = finished;
		}
		public String getWelcomeFile() {
			return welcomeFile;
		}
		public void setWelcomeFile(String welcomeFile) {
			this.welcomeFile = welcomeFile;
		}
		public int getStudyPro() {
			return studyPro;
		}
		public void setStudyPro(int studyPro) {
			this.studyPro = studyPro;
		}
		public String getChapterPoster() {
			return chapterPoster;
		}
		public void setChapterPoster(String chapterPoster) {
			this.chapterPoster = chapterPoster;
		}
		public String getZipUrl() {
			return zipUrl;
		}
		public void setZipUrl(String zipUrl) {
			this.zipUrl = zipUrl;
		}
		public String getTaskId() {
			return taskId;
		}
		public void setTaskId(String taskId) {
			this.taskId = taskId;
		}
		public float getScore() {
			return score;
		}
		public void setScore(float score) {
			this.score = score;
		}
	}
	
	/**
	 * Requires getBook(), getTreeChapters() and getChapters() to return non-null values; an empty
	 * tree chapter list just yields an empty children list.
	 */
	public HtmlBookChapter(TreeBookChapter bookChapter) {
		BookInfo book = bookChapter.getBook();
		String bookPicPath = BitmapMgr.getBitmapFilePathFromDiskCache(book.getImgUrl());
		if (BitmapUtil.isPicture(bookPicPath)) {
			bookPicPath = "file://" + bookPicPath;
		} else {
			bookPicPath = book.getImgUrl();
			if (bookPicPath != null && bookPicPath.startsWith("http")) {
				BitmapMgr.loadImage(bookPicPath);
			}
		}
		
		this.setBookId(book.getBookId());
		this.setBookName(book.getBookName());
		// Book-level flag: 1 when hasBuy(book) is true, else 0.
		this.setIsFree(BuyStateUtil.hasBuy(book) ? 1 : 0);
		this.setStudyPro(book.getPercent());
		// The (int) cast narrows whatever numeric type getValidTime returns to fit this int field.
		this.setAuthDate((int) book.getValidTime());
		// Stored as text, so the JSON carries whatever String.valueOf prints for the price value.
		this.setPrice(String.valueOf(book.getPrice()));
		this.setProductId(book.getProductId());
		this.setImgUrl(bookPicPath);
		
		children = new ArrayList<Child>();
		List<ChapterInfo> tcs = bookChapter.getTreeChapters();
		

		// countScore runs on every catalog chapter each time this constructor runs, before any
		// Child is built.
		List<CatalogChapter> chapters = bookChapter.getChapters();
		for (CatalogChapter chapter : chapters) {
			chapter.countScore();
		}
		
		for (int i = 0; i < tcs.size(); i++) {
			ChapterInfo tc = tcs.get(i);
			
			Child child = new Child(book, tc);
			children.add(child);
		}
	}
	
	/**
	 * fastjson builds the JSON from the public getters, so getter names set the keys: getIsFree
	 * gives isFree, and getChildren gives the nested array.
	 */
	public String toJSONStr(){
		return JSON.toJSONString(this);
	}

	public String getBookId() {
		return bookId;
	}
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}
	public String getBookName() {
		return bookName;
	}
	public void setBookName(String bookName) {
		this.bookName = bookName;
	}
	public int getIsFree() {
		return isFree;
	}
	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}
	public int getStudyPro() {
		return studyPro;
	}
	public void setStudyPro(int studyPro) {
		this.studyPro = studyPro;
	}
	public int getAuthDate() {
		return authDate;
	}
	public void setAuthDate(int authDate) {
		this.authDate = authDate;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public int getProductId() {
		return productId;
	}
	public void setProductId(int productId) {
		this.productId = productId;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public List<Child> getChildren() {
		return children;
	}
	public void setChildren(List<Child> children) {
		this.children = children;
	}
}
