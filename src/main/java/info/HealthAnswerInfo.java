/*
 * Holds one answered question: its text, sequence number and type, plus the chosen answer's text
 * and score, all through plain getters and setters.
 */
package info;

public class HealthAnswerInfo {
	/**
	 * 答案
	 */
	private String gradeContent;
	/**
	 * 问题
	 */
	private String questionContent;
	/**
	 * 问题编号
	 */
	private Integer questionSEQ;
	/**
	 * A boxed Integer like the other numbers here, so an unset value stays null rather than 0. Its
	 * codes are not defined in this class.
	 */
	private Integer questionType;
	/**
	 * 答案分数
	 */
	private Integer scoreGrade;
	
	public String getGradeContent() {
		return gradeContent;
	}
	public void setGradeContent(String gradeContent) {
		this.gradeContent = gradeContent;
	}
	public String getQuestionContent() {
		return questionContent;
	}
	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}
	public Integer getQuestionSEQ() {
		return questionSEQ;
	}
	public void setQuestionSEQ(Integer questionSEQ) {
		this.questionSEQ = questionSEQ;
	}
	public Integer getQuestionType() {
		return questionType;
	}
	public void setQuestionType(Integer questionType) {
		this.questionType = questionType;
	}
	public Integer getScoreGrade() {
		return scoreGrade;
	}
	public void setScoreGrade(Integer scoreGrade) {
		this.scoreGrade = scoreGrade;
	}

	
}
