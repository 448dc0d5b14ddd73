package belvarel.vitaly.electrotests.activities

class QuestionActivity : PlainActivity("Вопросы")
