/*
 * JSLite: one JavaScript expression (no statements or assignment), evaluated by JGOJSLiteVisitor.
 * Comma sequences appear only inside an index, a[i].
 * Alternatives of singleExpression are listed from the tightest binding to the loosest. Binary
 * alternatives keep the operator as child 1, which the visitor reads as text.
 */
parser grammar JGOJSLiteParser;

options { tokenVocab = JGOJSLiteLexer; }

root
    : expressionStatement EOF
    ;

expressionStatement
    : singleExpression SemiColon?
    ;

expressionSequence
    : singleExpression (Comma singleExpression)*
    ;

singleExpression
    : singleExpression OpenBracket expressionSequence CloseBracket                 # MemberIndexExpression
    | singleExpression Dot identifierName                                          # MemberDotExpression
    | singleExpression arguments                                                   # ArgumentsExpression
    | Plus singleExpression                                                        # UnaryPlusExpression
    | Minus singleExpression                                                       # UnaryMinusExpression
    | BitNot singleExpression                                                      # BitNotExpression
    | Not singleExpression                                                         # NotExpression
    | singleExpression (Multiply | Divide | Modulus) singleExpression              # MultiplicativeExpression
    | singleExpression (Plus | Minus) singleExpression                             # AdditiveExpression
    | singleExpression (LeftShiftArithmetic | RightShiftArithmetic | RightShiftLogical) singleExpression # BitShiftExpression
    | singleExpression (LessThan | MoreThan | LessThanEquals | GreaterThanEquals) singleExpression # RelationalExpression
    | singleExpression (Equals_ | NotEquals | IdentityEquals | IdentityNotEquals) singleExpression # EqualityExpression
    | singleExpression BitAnd singleExpression                                     # BitAndExpression
    | singleExpression BitXOr singleExpression                                     # BitXOrExpression
    | singleExpression BitOr singleExpression                                      # BitOrExpression
    | singleExpression And singleExpression                                        # LogicalAndExpression
    | singleExpression Or singleExpression                                         # LogicalOrExpression
    | <assoc = right> singleExpression QuestionMark singleExpression Colon singleExpression # TernaryExpression
    | arrowFunction                                                                # ArrowFunctionExpression
    | Identifier                                                                   # IdentifierExpression
    | literal                                                                      # LiteralExpression
    | OpenBracket elementList? CloseBracket                                        # ArrayLiteralExpression
    | objectLiteral                                                                # ObjectLiteralExpression
    | OpenParen singleExpression CloseParen                                        # ParenthesizedExpression
    ;

identifierName
    : Identifier
    ;

objectLiteral
    : OpenBrace (propertyAssignment (Comma propertyAssignment)* Comma?)? CloseBrace
    ;

propertyAssignment
    : propertyName Colon singleExpression                                          # PropertyExpressionAssignment
    ;

propertyName
    : identifierName
    | StringLiteral
    | numericLiteral
    ;

elementList
    : element (Comma element)*
    ;

element
    : Ellipsis? singleExpression
    ;

arguments
    : OpenParen elementList? CloseParen
    ;

arrowFunction
    : arrowFunctionParameters ARROW arrowFunctionBody
    ;

arrowFunctionParameters
    : Identifier
    | OpenParen (Identifier (Comma Identifier)*)? CloseParen
    ;

arrowFunctionBody
    : singleExpression
    ;

literal
    : NullLiteral
    | UndefinedLiteral
    | BooleanLiteral
    | StringLiteral
    | numericLiteral
    ;

numericLiteral
    : DecimalLiteral
    | HexIntegerLiteral
    | OctalIntegerLiteral
    ;
