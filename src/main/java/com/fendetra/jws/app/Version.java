package com.fendetra.jws.app;

public class Version
{

    /**
     * Builds a new string on each call, starting with a blank line; every line is tab-indented and
     * ends in a newline.
     */
    public static final String getVersion()
    {
        final StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("\n\t<CC_MultiWebToolkit>\n");
        strBuffer.append("\t--------------------------------------------------------------\n");
        strBuffer.append("\tVersion\t\t: 1.0.0.1\n");
        strBuffer.append("\tLast update\t: 2010.11.23\n");
        strBuffer.append("\tAuthor\t\t: vendor.example\n");
        strBuffer.append("\tContact us\t: 82-2-0000-0000\n");
        strBuffer.append("\t--------------------------------------------------------------\n");
        strBuffer.append("\tCopyright(C) 2010 ExampleSoft. All rights reserved.\n");
        return strBuffer.toString();
    }

    /**
     * Returns a banner framed by rows of asterisks. The padding in each line is fixed text, so any
     * edit to a line needs matching space changes to keep the right border aligned.
     */
    public static final String getCopyright()
    {
        final StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("*************************************************************************************************\n");
        strBuffer.append("* Copyright By 2010, EXAMPLESOFT. All rights reserved.                                          *\n");
        strBuffer.append("*                                                                                               *\n");
        strBuffer
        .append("* 본 암호 라이브러리의 일부 또는 전체를 예제회사(주)의 동의없이       복사, 수정, 역컴파일      *\n");
        strBuffer.append("* 다른 언어로의 변환, 사용 및 배포하는것을  금지합니다.                                         *\n");
        strBuffer.append("*************************************************************************************************\n");
        return strBuffer.toString();
    }

    /**
     * 제품의 버전 및 저작권 정보를 출력한다.
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        // Each block already ends in a newline, so println leaves one blank line after it.
        System.out.println("\n제품 버젼 정보 : ");
        System.out.println(Version.getVersion());
        System.out.println("\n제품 Copyright 정보 : ");
        System.out.println(Version.getCopyright());
    }
}
